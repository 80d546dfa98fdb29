/*
 * Handles the per-variation actions from VariationActivity's list: adjusting stock, opening
 * batches, editing, adding, deleting and printing a barcode. It keeps no state of its own and
 * reads the activity's api, mContext and locationId for each action. Adjusting builds a dialog and
 * its views here, then fetches the inventory and passes everything to AdjustStockLoader as the
 * callback. Deleting shows a confirmation dialog whose yes button goes to
 * DeleteVariationClickListener and whose no button only dismisses it.
 */
package com.pridevan.merchant.Activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.pridevan.merchant.Adapter.Interface.ItemOnClickInterface
import com.pridevan.merchant.R
import com.weiwangcn.betterspinner.library.BetterSpinner

class VariationItemClickListener(val activity: VariationActivity) : ItemOnClickInterface {
    override fun adjust(id: Int?, inventoryId: Int?) {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.adjust_stock)
        // The transparent window background leaves only the layout's own drawing visible.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Labels and codes line up by index, so "Damage" at index 1 pairs with "damage". Any edit
        // must keep both lists in the same order.
        var spinnerList: ArrayList<String> = ArrayList()
        spinnerList.clear()
        spinnerList.add("Inventory Recount")
        spinnerList.add("Damage")
        spinnerList.add("Theft")
        spinnerList.add("Loss")
        spinnerList.add("Return")

        var spinnerCodeList: ArrayList<String> = ArrayList()
        spinnerCodeList.clear()
        spinnerCodeList.add("recount")
        spinnerCodeList.add("damage")
        spinnerCodeList.add("theft")
        spinnerCodeList.add("loss")
        spinnerCodeList.add("return")

        var spinnerFlag = false
        // The dialog is not shown here. It and these views go to AdjustStockLoader.
        val adjustClose = dialog.findViewById(R.id.stock_close) as ImageView
        val add = dialog.findViewById(R.id.add_stock) as TextView
        val remove = dialog.findViewById(R.id.remove_stock) as TextView

        val reason = dialog.findViewById(R.id.stock_category) as BetterSpinner

        val cancel = dialog.findViewById(R.id.stock_cancel) as TextView
        val stockSave = dialog.findViewById(R.id.stock_save) as TextView
        val qty = dialog.findViewById(R.id.text_view_current_stock) as TextView

        val stockStatus = dialog.findViewById(R.id.stock_status) as EditText

        try {
            var itemCount = 0.0
            // A null inventoryId becomes "null" and toInt() throws, so the catch below skips the
            // request and no dialog appears. itemCount and spinnerFlag are copied into the callback,
            // so its changes never reach these locals.
            activity.api.getInventory(
                activity.mContext,
                inventoryId.toString().toInt(),
                AdjustStockLoader(
                    this,
                    qty,
                    cancel,
                    stockSave,
                    reason,
                    spinnerList,
                    stockStatus,
                    itemCount,
                    remove,
                    add,
                    spinnerFlag,
                    dialog,
                    id!!,
                    inventoryId!!,
                    spinnerCodeList,
                    adjustClose
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    /**
     * Opens the batches screen and leaves this activity running, so Back returns here.
     */
    override fun audit(inventoryId: Int?, variationName: String) {
        val intent = Intent(activity.mContext, BatchesActivity::class.java)
        intent.putExtra("inventory_id", inventoryId)
        intent.putExtra("inventory_variation_name", variationName)
        activity.startActivity(intent)
    }

    /**
     * Both ids pass through toString(), so a null arrives as the text "null". Finishing removes
     * this screen from the back stack.
     */
    override fun clicked(id: Any?, inventoryId: Int?) {
        activity.startActivity(
            Intent(
                activity.mContext,
                UpdateInventoryActivity::class.java
            ).putExtra("id", id.toString()).putExtra("inventoryId", inventoryId.toString())
                .putExtra("locationId", activity.locationId)
        )
        activity.finish()
    }

    /**
     * Unlike clicked, this passes no inventoryId or locationId. It sets the "show" flag to true
     * instead.
     */
    override fun add(id: Int) {
        activity.startActivity(
            Intent(
                activity.mContext,
                UpdateInventoryActivity::class.java
            ).putExtra("id", id.toString()).putExtra("show", true)
        )
        activity.finish()
    }

    /**
     * The position argument is not read.
     */
    override fun delete(id: Int?, position: Int) {
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.delete_dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val yes = dialog.findViewById(R.id.yes) as TextView
        val no = dialog.findViewById(R.id.no) as TextView


        dialog.show()
        // Scaling HSV value by 0.8 turns pure red (hue 0, sat 1, value 1) into about #CC0000,
        // since 255 × 0.8 = 204.
        yes.setTextColor(Color.parseColor("#879977"))
        val hsv = FloatArray(3)
        Color.colorToHSV(Color.parseColor("#FF0000"), hsv)
        hsv[2] *= 0.8f
        no.setTextColor(Color.HSVToColor(hsv))

        // The id is unwrapped here, after the dialog is already visible.
        yes.setOnClickListener(DeleteVariationClickListener(this, id!!, dialog))
        no.setOnClickListener(DismissDialogClickListener(dialog))
    }

    override fun printBarcode(barcode: String, variationName: String, price: String) {
        activity.barcodeDialog(barcode, variationName, price.toDouble())
    }
}
