/*
 * Click listener whose only action is closing the dialog it received.
 */
package com.pridevan.merchant.Activity

import android.app.Dialog
import android.view.View

class VariationDismissClickListener(private val dialog: Dialog) : View.OnClickListener {

  override fun onClick(view: View) {
    dialog.dismiss()
  }
}
