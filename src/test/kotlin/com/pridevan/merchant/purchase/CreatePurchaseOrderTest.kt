package com.pridevan.merchant.purchase

import android.app.Dialog
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pridevan.merchant.R
import com.pridevan.merchant.support.StandInTest
import com.pridevan.merchant.support.signIn
import com.pridevan.merchant.support.waitFor
import com.weiwangcn.betterspinner.library.BetterSpinner
import merchantstub.arr
import merchantstub.obj
import merchantstub.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CreatePurchaseOrderTest : StandInTest() {

    @Test
    fun `create checks vendor, location, delivery date and items in turn, shows the po_code error, then lists the new order`() {
        val home = signIn()
        home.openOrders()
        val create = home.newOrder(fill = false)
        val button = create.findViewById<Button>(R.id.create_purchase_order)
        fun tapCreate(): String? { button.performClick(); return toast() }
        assertEquals("Select Vendor", tapCreate())
        create.findViewById<EditText>(R.id.vendor_select).performClick()
        pick("Fresh Farms Traders")
        assertEquals("Select Location", tapCreate())
        create.findViewById<EditText>(R.id.ship_to_select).performClick()
        pick("MG Road")
        assertEquals("Set Delivery Date", tapCreate())
        create.findViewById<EditText>(R.id.expected_delivery_select).performClick()
        pickDate(2024, 4, 15)
        assertEquals("Add Item", tapCreate())

        create.addLine("250 g - 90.0", "2")
        create.addLine("Regular - 140.0", "1")
        create.findViewById<EditText>(R.id.invoice_no).setText("INV-55")
        create.findViewById<EditText>(R.id.po_code).setText("PO-1002")
        button.performClick()
        waitFor("the po_code error") { toast() == "The po code has already been taken." }

        create.findViewById<EditText>(R.id.po_code).setText("PO-3001")
        button.performClick()
        waitFor("the success message") { latest<Dialog>().findViewById<TextView>(R.id.success_text)?.text == "Purchase order created successfully" }
        latest<Dialog>().findViewById<Button>(R.id.ok_button).performClick()
        waitFor("the new order on top") { home.findViewById<RecyclerView>(R.id.purchase_order_recycler).codes().firstOrNull() == "PO-3001" }

        // 2 × 90 with 5% added: tax 9, due 189; 1 × 140 with 12% inside: tax 15, net 125, due 140.
        val saved = server.store.all("purchase_orders").single { it.str("po_code") == "PO-3001" }
        assertEquals(listOf(189.0, 140.0), saved.arr("items").map { it.asJsonObject.get("total").asDouble })
        assertEquals(listOf(305.0, 24.0, 329.0, 329.0), listOf("sub_total", "total_tax", "total_price", "due_amount").map { saved.get(it).asDouble })
        assertEquals("Fresh Farms Traders", saved.str("supplier_name"))
        assertEquals("INV-55", saved.obj("custom_attributes")!!.str("invoice_no"))
        assertEquals("pending_approval", saved.str("status"))
    }

    @Test
    fun `a line's tax, discount and amount follow its taxes and discount, each rule has its message, and lines edit and delete`() {
        val home = signIn()
        home.openOrders()
        val create = home.newOrder()
        create.findViewById<Button>(R.id.add_items).performClick()
        latest<Dialog>().findViewById<Button>(R.id.button_purchase_order_add_item).performClick()
        assertEquals("Select Item", toast())
        latest<Dialog>().dismiss()

        val modal = create.itemModal("250 g - 90.0")
        assertEquals(listOf("90.00", "120.00", "130.00"), listOf(R.id.purchase_order_buying_price, R.id.purchase_order_selling_price, R.id.purchase_order_mrp)
            .map { modal.findViewById<EditText>(it).text.toString() })
        assertTrue(modal.findViewById<EditText>(R.id.purchase_order_selling_price).isFocusable)
        for ((fill, message) in listOf(
            { modal.fillLine("0") } to "Quantity should be greater than 0",
            { modal.fillLine("2", buying = "0") } to "Buying Price should be greater than 0",
            { modal.fillLine("2", "10", buying = "90") } to "Select Discount Type",
            { modal.fillLine("2", "150", "Percentage") } to "Enter discount percentage less than 100",
            { modal.fillLine("2", "181", "Fixed") } to "Enter discount value less than total amount",
        )) {
            fill()
            assertEquals(message, toast())
        }
        // 2 × 90 = 180, 5% GST added = 9; 10% of (180 + 9) = 18.90 off.
        modal.fillLine("2", "10", "Percentage")
        assertEquals(listOf(listOf("2.0", "90.00", "18.90", "9.00", "180.00")), create.lines())
        assertEquals(170.1, create.mAddItemList[0].total_due, 0.001)

        create.lineMenu(0, R.id.edit_item)
        latest<Dialog>().apply {
            assertEquals("SAVE ITEM", findViewById<Button>(R.id.button_purchase_order_add_item).text.toString())
            waitFor("the line's taxes") { findViewById<android.widget.ListView>(R.id.list_purchase_order_tax).adapter != null }
            fillLine("4", "10", "Percentage")
        }
        assertEquals(listOf(listOf("4.0", "90.00", "37.80", "18.00", "360.00")), create.lines())

        // Re-picked in the modal, the line takes the new item's taxes only: 12% inside 140 = 15.00
        // (not 5% of the item picked first); the line's amount is net of it, its due 140 - 14.
        create.itemModal("250 g - 90.0").apply {
            val taxes = findViewById<ListView>(R.id.list_purchase_order_tax)
            val first = taxes.adapter
            findViewById<EditText>(R.id.purchase_order_item).performClick()
            pick("Regular - 140.0")
            waitFor("the new item's taxes") { taxes.adapter !== first }
        }.fillLine("1", "14", "Fixed")
        assertEquals(listOf("1.0", "140.00", "14.00", "15.00", "125.00"), create.lines()[1])
        assertEquals(126.0, create.mAddItemList[1].total_due, 0.001)

        create.lineMenu(0, R.id.delete_item)
        latest<Dialog>().apply {
            assertEquals("Delete Item 250 g ?", findViewById<TextView>(R.id.confirm_text).text.toString())
            findViewById<Button>(R.id.yes_button).performClick()
        }
        assertEquals(listOf("1.0", "140.00", "14.00", "15.00", "125.00"), create.lines().single())
    }

    @Test
    fun `an order discount re-prices every line, after its checks`() {
        val home = signIn()
        home.openOrders()
        val create = home.newOrder()
        val fab = create.findViewById<android.view.View>(R.id.create_order_discount)
        fab.performClick()
        assertEquals("Add Item", toast())
        create.addLine("250 g - 90.0", "2")
        create.addLine("200 g - 70.0", "3")

        fab.performClick()
        val dialog = latest<Dialog>()
        val value = dialog.findViewById<EditText>(R.id.dialog_discount_value)
        val type = dialog.findViewById<BetterSpinner>(R.id.dialog_discount_type)
        val submit = dialog.findViewById<Button>(R.id.dialog_discount_submit)
        submit.performClick()
        assertEquals("Enter Discount Value", value.error)
        value.setText("10")
        submit.performClick()
        assertEquals("Select Type", type.error)
        type.choose("Percentage")
        value.setText("150")
        submit.performClick()
        assertEquals("Enter percentage less than 100", toast())
        type.choose("Fixed")
        value.setText("400")
        submit.performClick()
        assertEquals("Enter discount less than amount", toast())

        // 40 fixed is split over the two lines: 180 - 20 = 160 (+ 5% = 8.00), 210 - 20 = 190 (no tax).
        value.setText("40")
        submit.performClick()
        assertEquals(listOf(listOf("2.0", "90.00", "20.00", "8.00", "160.00"), listOf("3.0", "70.00", "20.00", "0.00", "190.00")), create.lines())
        assertEquals(listOf(168.0, 190.0), create.mAddItemList.map { it.total_due })
    }
}
