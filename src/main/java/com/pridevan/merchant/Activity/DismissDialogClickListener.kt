/*
 * Click listener that closes its given dialog, whichever view was clicked.
 */
package com.pridevan.merchant.Activity

import android.app.Dialog
import android.view.View
import android.view.View.OnClickListener

class DismissDialogClickListener constructor(private val dialog: Dialog) : OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
