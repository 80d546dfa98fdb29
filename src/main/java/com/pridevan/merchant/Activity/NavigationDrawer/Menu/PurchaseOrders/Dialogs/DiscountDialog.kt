/*
 * Builds and shows a dialog for entering an order discount as a value and a "Percentage" or
 * "Fixed" type, prefilled from the current order values. Submit checks that the value is numeric
 * and a type is present, then caps it: a percentage at 100, a fixed amount at the given total.
 * Only an entry that passes reaches DiscountDialogInterface.disc and closes the dialog. The dialog
 * is returned so the caller can also dismiss it.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Dialogs

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import com.pridevan.merchant.R
import com.weiwangcn.betterspinner.library.BetterSpinner

fun discountDialog(context: Context, orderDiscountValue: Double, orderDiscountType: String, total: Double, callback: DiscountDialogInterface): Dialog {

    val dialog = Dialog(context)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(R.layout.discount_dialog)
    dialog.show()

    val disc_width = context.resources.displayMetrics.widthPixels

    // Sets the window to six sevenths of the screen width after show, so 1080 px becomes 925 px by
    // integer division.
    dialog.window?.setLayout(disc_width * 6 / 7, ViewGroup.LayoutParams.WRAP_CONTENT)

    var position: Int = 0

    val dialog_discount_value = dialog.findViewById<EditText>(R.id.dialog_discount_value)
    val dialog_discount_type = dialog.findViewById<BetterSpinner>(R.id.dialog_discount_type)
    val dialog_discount_submit = dialog.findViewById<Button>(R.id.dialog_discount_submit)

    val type_list = ArrayList<String>()
    type_list.add("Percentage")
    type_list.add("Fixed")

    // A zero discount leaves the field empty instead of showing 0.0.
    if (orderDiscountValue != 0.0)
        dialog_discount_value.setText("$orderDiscountValue")

    if (orderDiscountType.isNotBlank())
        // The prefilled type is plain spinner text, and the checks below read this text rather
        // than the selected index.
        dialog_discount_type.setText("$orderDiscountType")

    dialog_discount_type.setAdapter(ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, type_list))
    dialog_discount_type.setOnItemClickListener { parent, view, selected, l ->
        position = selected
    }


    dialog_discount_submit.setOnClickListener {
        if (dialog_discount_value.text.toString().toDoubleOrNull() == null) {
            dialog_discount_value.setError("Enter Discount Value")
        } else if (dialog_discount_type.text.toString().length == 0) {
            dialog_discount_type.setError("Select Type")
        } else {
            // The type is matched by exact text against the "Percentage" entry, and any other text
            // is handled as a fixed amount.
            if (dialog_discount_type.text.toString() == "Percentage") {
                // The limit includes 100 itself, so 100 passes and 100.5 shows the toast.
                if (dialog_discount_value.text.toString().toDouble() <= 100) {
                    callback.disc(dialog_discount_value.text.toString().toDouble(), dialog_discount_type.text.toString())
                    dialog.dismiss()
                } else {
                    Toast.makeText(context, "Enter percentage less than 100", Toast.LENGTH_SHORT).show()
                }
            } else {
                // A fixed discount may equal the total, so with a total of 250.0 the value 250
                // passes and 250.01 is refused.
                if (dialog_discount_value.text.toString().toDouble() <= total) {
                    callback.disc(dialog_discount_value.text.toString().toDouble(), dialog_discount_type.text.toString())
                    dialog.dismiss()
                } else {
                    Toast.makeText(context, "Enter discount less than amount", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    return dialog
}
