/*
 * Asks the activity's api to delete the created item via a callback, then closes the confirmation
 * dialog.
 */
package com.pridevan.merchant.Activity

import android.app.Dialog
import android.view.View

class DeleteItemClickListener(val activity: VariationActivity, private val dialog: Dialog) : View.OnClickListener {

  override fun onClick(view: View) {
    try {
      activity.api.deleteItem(activity.mContext, activity.mCreatedItemId, DeleteItemCallback(this@DeleteItemClickListener))
    } catch (e: Exception) {
      e.printStackTrace()
    }
    // This runs whether the request started or threw.
    dialog.dismiss()
  }
}
