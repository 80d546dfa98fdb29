/*
 * Builds and shows modal message dialogs without a title bar, using a transparent window
 * background and animation style. Each dialog reports the user's confirmation through
 * OrderStatusInterface.success. alertCommonMessage offers yes and no, and only yes runs the
 * callback. successCommonMessage has a single ok button that runs it. Both refuse outside taps and
 * the back key, so a button is the only way to close them.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.Window
import android.widget.Button
import android.widget.TextView

import com.pridevan.merchant.R

fun alertCommonMessage(
    mContext: Context,
    message: String,
    mCallback: OrderStatusInterface,
) {
    val dialog = Dialog(mContext)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    // Only touches outside the dialog are blocked here; the back key is handled by the key
    // listener set below.
    dialog.setCanceledOnTouchOutside(false)
    dialog.setContentView(R.layout.conform_dialog)
    val window = dialog.window
    window?.attributes?.windowAnimations = R.style.DialogTheme
    window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    // The views are looked up after setContentView, so the ids resolve within the conform_dialog
    // layout.
    dialog.show()

    val confirm_text = dialog.findViewById<TextView>(R.id.confirm_text)
    val no_button = dialog.findViewById<Button>(R.id.no_button)
    val yes_button = dialog.findViewById<Button>(R.id.yes_button)

    confirm_text.text = message
    // The dialog is dismissed before success runs, so the callback may open another dialog.
    yes_button.setOnClickListener {
        dialog.dismiss()
        mCallback.success()
    }
    // Declining just closes the dialog and never calls the callback.
    no_button.setOnClickListener {
        dialog.dismiss()
    }

    // swallow the back key so the dialog can only be closed through its buttons
    dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, _ ->
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return@OnKeyListener true
        }
        false
    })
}

/**
 * Same setup as alertCommonMessage but with the success_receive layout and a single ok button.
 */
fun successCommonMessage(mContext: Context, message: String, callback: OrderStatusInterface) {
    val dialog = Dialog(mContext)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setCanceledOnTouchOutside(false)
    dialog.setContentView(R.layout.success_receive)
    val window = dialog.window
    window?.attributes?.windowAnimations = R.style.DialogTheme
    window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
    dialog.show()

    val success_text = dialog.findViewById<TextView>(R.id.success_text)
    val ok_button = dialog.findViewById<Button>(R.id.ok_button)
    success_text.text = message
    // The ok button is the only path that closes this dialog and fires the callback.
    ok_button.setOnClickListener {
        dialog.dismiss()
        callback.success()
    }

    // swallow the back key so the dialog can only be closed through its button
    dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, _ ->
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return@OnKeyListener true
        }
        false
    })
}
