/*
 * Tests creating a purchase order from the orders tab, through a screen reached with newOrder. It
 * checks the order in which the create checks fire, the pricing of each line in the item modal,
 * the order-wide discount, and paging in the vendor, location and item pickers. Lines are added
 * through itemModal and addLine and read back with lines() and mAddItemList. Stored orders in
 * server.store are compared with arithmetic worked out in the comments. Request counts in
 * server.requests show that a tap sends one order and that a scroll asks for one page. The offline
 * helper points the app's API at a closed port for the length of a block.
 */
package com.pridevan.merchant.purchase

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.miguelcatalan.materialsearchview.MaterialSearchView
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Dialogs.GenericDialog
import com.pridevan.merchant.Endpoint.MyRetrofit
import com.pridevan.merchant.R
import com.pridevan.merchant.support.StandInTest
import com.pridevan.merchant.support.row
import com.pridevan.merchant.support.signIn
import com.pridevan.merchant.support.waitFor
import com.weiwangcn.betterspinner.library.BetterSpinner
import merchantstub.arr
import merchantstub.long
import merchantstub.obj
import merchantstub.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CreatePurchaseOrderTest : StandInTest() {

    @Test
    fun `create checks vendor, location, delivery date and items in turn, shows the po_code error, then lists the new order`() {
        val home = signIn()
        home.openOrders()
        val create = home.newOrder(fill = false)
        val button = create.findViewById<Button>(R.id.create_purchase_order)
        // Each tap reports only the first missing field. The fields are therefore filled one at a
        // time in the checks' own order: vendor, location, delivery date, items.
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
        // The server refuses PO-1002 as already taken, and its message is shown as a toast.
        waitFor("the po_code error") { toast() == "The po code has already been taken." }

        // Unreachable, the stand-in gives no answer: the failure is told and create can be tapped again.
        offline {
            button.performClick()
            waitFor("the failure message") { toast() == "Failed to create purchase order. Try again." }
        }

        // A fresh code lets the next submit succeed.
        create.findViewById<EditText>(R.id.po_code).setText("PO-3001")
        // A discount modal opened and closed while the order is sent leaves create locked: one order is sent.
        val post = "POST /pos/api/v2/resource/purchase-order"
        // The POSTs made so far are counted, so the final assertion sees exactly one more.
        val sent = server.requests.count { it == post }
        // Both create taps and the discount modal happen while the test holds server.store's
        // monitor. The second tap therefore comes while the first order is still being sent.
        synchronized(server.store) {
            button.performClick()
            create.findViewById<View>(R.id.create_order_discount).performClick()
            latest<Dialog>().dismiss()
            // Idling the main looper runs whatever the dismiss posted before create is tapped
            // again.
            shadowOf(Looper.getMainLooper()).idle()
            button.performClick()
        }
        waitFor("the success message") { latest<Dialog>().findViewById<TextView>(R.id.success_text)?.text == "Purchase order created successfully" }
        latest<Dialog>().findViewById<Button>(R.id.ok_button).performClick()
        // After OK, the orders list reloads with the new order first.
        waitFor("the new order on top") { home.findViewById<RecyclerView>(R.id.purchase_order_recycler).codes().firstOrNull() == "PO-3001" }
        assertEquals(sent + 1, server.requests.count { it == post })

        // 2 × 90 with 5% added: tax 9, due 189; 1 × 140 with 12% inside: tax 15, net 125, due 140.
        val saved = server.store.all("purchase_orders").single { it.str("po_code") == "PO-3001" }
        assertEquals(listOf(189.0, 140.0), saved.arr("items").map { it.asJsonObject.get("total").asDouble })
        // The sub-total is 180 + 125 = 305. The tax is 9 + 15 = 24. The total and the amount due
        // are both 305 + 24 = 329, the same as 189 + 140.
        assertEquals(listOf(305.0, 24.0, 329.0, 329.0), listOf("sub_total", "total_tax", "total_price", "due_amount").map { saved.get(it).asDouble })
        assertEquals("Fresh Farms Traders", saved.str("supplier_name"))
        assertEquals("INV-55", saved.obj("custom_attributes")!!.str("invoice_no"))
        // A newly created order is stored as awaiting approval.
        assertEquals("pending_approval", saved.str("status"))
    }

    @Test
    fun `a line's tax, discount and amount follow its taxes and discount, each rule has its message, and lines edit and delete`() {
        val home = signIn()
        home.openOrders()
        val create = home.newOrder()
        create.findViewById<Button>(R.id.add_items).performClick()
        latest<Dialog>().findViewById<Button>(R.id.button_purchase_order_add_item).performClick()
        // Adding from the modal before any item is chosen only toasts.
        assertEquals("Select Item", toast())
        latest<Dialog>().dismiss()

        val modal = create.itemModal("250 g - 90.0")
        // Choosing the variation fills in its buying, selling and MRP prices to two decimals.
        assertEquals(listOf("90.00", "120.00", "130.00"), listOf(R.id.purchase_order_buying_price, R.id.purchase_order_selling_price, R.id.purchase_order_mrp)
            .map { modal.findViewById<EditText>(it).text.toString() })
        // With full rights, the selling price can be edited. The details test checks the opposite.
        assertTrue(modal.findViewById<EditText>(R.id.purchase_order_selling_price).isFocusable)
        // Each entry breaks one rule, and the toast must name that rule. For example, a fixed 181
        // is over 2 × 90 = 180, and 150% is not under 100. The modal stays open throughout.
        for ((fill, message) in listOf(
            { modal.fillLine("0") } to "Quantity should be greater than 0",
            { modal.fillLine("2", buying = "0") } to "Buying Price should be greater than 0",
            { modal.fillLine("2", "10", buying = "90") } to "Select Discount Type",
            { modal.fillLine("2", "150", "Percentage") } to "Enter discount percentage less than 100",
            { modal.fillLine("2", "181", "Fixed") } to "Enter discount value less than total amount",
            { modal.findViewById<EditText>(R.id.purchase_order_mrp).setText(""); modal.fillLine("2") } to "Enter price",
        )) {
            fill()
            assertEquals(message, toast())
        }
        assertTrue(modal.isShowing)
        modal.findViewById<EditText>(R.id.purchase_order_mrp).setText("130.00")
        // 2 × 90 = 180, 5% GST added = 9; 10% of (180 + 9) = 18.90 off.
        modal.fillLine("2", "10", "Percentage")
        // The columns are quantity, price, discount, tax and amount. The amount excludes the added
        // tax.
        assertEquals(listOf(listOf("2.0", "90.00", "18.90", "9.00", "180.00")), create.lines())
        // 180 + 9 − 18.90 = 170.10 is due for the line.
        assertEquals(170.1, create.mAddItemList[0].total_due, 0.001)

        create.lineMenu(0, R.id.edit_item)
        latest<Dialog>().apply {
            assertEquals("SAVE ITEM", findViewById<Button>(R.id.button_purchase_order_add_item).text.toString())
            // The line's taxes load asynchronously. Saving before they appear would price the line
            // without them.
            waitFor("the line's taxes") { findViewById<android.widget.ListView>(R.id.list_purchase_order_tax).adapter != null }
            fillLine("4", "10", "Percentage")
        }
        // 4 × 90 = 360, 5% of it is 18.00, and 10% of 378 is 37.80.
        assertEquals(listOf(listOf("4.0", "90.00", "37.80", "18.00", "360.00")), create.lines())

        // Re-picked in the modal, the line takes the new item's taxes only: 12% inside 140 = 15.00
        // (not 5% of the item picked first); the line's amount is net of it, its due 140 - 14.
        create.itemModal("250 g - 90.0").apply {
            val taxes = findViewById<ListView>(R.id.list_purchase_order_tax)
            val first = taxes.adapter
            findViewById<EditText>(R.id.purchase_order_item).performClick()
            pick("Regular - 140.0")
            // A new adapter object means the taxes were reloaded for the newly picked item.
            waitFor("the new item's taxes") { taxes.adapter !== first }
        }.fillLine("1", "14", "Fixed")
        assertEquals(listOf("1.0", "140.00", "14.00", "15.00", "125.00"), create.lines()[1])
        // Because the tax is inside the price, the due amount is 140 − 14 = 126 and no tax is
        // added on top.
        assertEquals(126.0, create.mAddItemList[1].total_due, 0.001)

        create.lineMenu(0, R.id.delete_item)
        latest<Dialog>().apply {
            // The confirmation names the line by its variation.
            assertEquals("Delete Item 250 g ?", findViewById<TextView>(R.id.confirm_text).text.toString())
            findViewById<Button>(R.id.yes_button).performClick()
        }
        // Only the 140 line is left, and its figures are unchanged.
        assertEquals(listOf("1.0", "140.00", "14.00", "15.00", "125.00"), create.lines().single())

        // Unchecked, the line's tax stays unchecked when its row is drawn again, and is not saved.
        create.lineMenu(0, R.id.edit_item)
        latest<Dialog>().apply {
            val taxes = findViewById<ListView>(R.id.list_purchase_order_tax)
            waitFor("the line's taxes") { taxes.adapter != null }
            taxes.row("GST 12%").findViewById<CheckBox>(R.id.checkbox_id).performClick()
            (taxes.adapter as BaseAdapter).notifyDataSetChanged()
            assertFalse(taxes.row("GST 12%").findViewById<CheckBox>(R.id.checkbox_id).isChecked)
            fillLine("1", "14", "Fixed")
        }
        // With its tax unchecked, the line carries 0.00 tax and its amount is the full 140.
        assertEquals(listOf("1.0", "140.00", "14.00", "0.00", "140.00"), create.lines().single())
    }

    @Test
    fun `an order discount re-prices every line, after its checks`() {
        val home = signIn()
        home.openOrders()
        val create = home.newOrder()
        val fab = create.findViewById<android.view.View>(R.id.create_order_discount)
        fab.performClick()
        // An order discount with no lines only toasts.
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
        // The error from the first submit is cleared, so the assertion below can only pass if "."
        // set it again.
        value.error = null
        value.setText(".")
        submit.performClick()
        // A lone "." counts as no value.
        assertEquals("Enter Discount Value", value.error)
        value.setText("150")
        submit.performClick()
        assertEquals("Enter percentage less than 100", toast())
        type.choose("Fixed")
        value.setText("400")
        submit.performClick()
        // 400 is over the 180 + 210 = 390 the lines total.
        assertEquals("Enter discount less than amount", toast())

        // 40 fixed is split over the two lines: 180 - 20 = 160 (+ 5% = 8.00), 210 - 20 = 190 (no tax).
        value.setText("40")
        submit.performClick()
        assertEquals(listOf(listOf("2.0", "90.00", "20.00", "8.00", "160.00"), listOf("3.0", "70.00", "20.00", "0.00", "190.00")), create.lines())
        // The first line adds its 5% tax: 160 + 8 = 168. The untaxed second line stays at 190.
        assertEquals(listOf(168.0, 190.0), create.mAddItemList.map { it.total_due })

        // A second Edit tapped while a line's modal is open opens nothing: the open modal saves its own line.
        create.lineMenu(1, R.id.edit_item)
        create.lineMenu(0, R.id.edit_item)
        latest<Dialog>().apply {
            waitFor("the line's taxes") { findViewById<ListView>(R.id.list_purchase_order_tax).adapter != null }
            fillLine("4")
        }
        assertEquals(listOf("2.0", "4.0"), create.lines().map { it[0] })
    }

    @Test
    fun `each picker asks one page per end reached, and a changed search starts from its first page`() {
        val home = signIn()
        // 25 suppliers, locations and item variations named Zed 01 to Zed 25: "Zed 1" finds 10 of each.
        for (i in 1..25) {
            // Row 1 of the table is deep-copied, stripped of its id so the insert gives it a new
            // one, and renamed Zed 01 to Zed 25 with two zero-padded digits.
            fun copy(table: String) = server.store.insert(table, server.store.byId(table, 1)!!.deepCopy().apply { remove("id"); addProperty("name", "Zed %02d".format(i)) })
            copy("suppliers")
            copy("locations")
            val variation = copy("variations").long("id")
            // Each copied inventory row points at its new variation and keeps no name of its own.
            copy("inventories").apply { remove("name"); addProperty("variationId", variation) }
        }
        home.openOrders()
        val create = home.newOrder()
        create.findViewById<Button>(R.id.add_items).performClick()
        val modal = latest<Dialog>()
        // The three pickers are run through the same check, each paired with the request its pages
        // use.
        for ((field, path) in listOf(create.findViewById<EditText>(R.id.vendor_select) to "GET /api/v1/merchant/supplier",
                create.findViewById<EditText>(R.id.ship_to_select) to "GET /api/v1/merchant/locations",
                modal.findViewById<EditText>(R.id.purchase_order_item) to "GET /api/v1/merchant/inventory")) {
            field.performClick()
            val picker = latest<GenericDialog>()
            val list = picker.findViewById<RecyclerView>(R.id.recycler)
            waitFor("the picker's rows") { (list.adapter?.itemCount ?: 0) > 0 }
            val search = picker.findViewById<MaterialSearchView>(R.id.search_view).apply { showSearch() }
            // The query field is the first child of the search view's first child, so this relies
            // on MaterialSearchView's own layout.
            val query = (search.getChildAt(0) as ViewGroup).getChildAt(0) as EditText
            query.setText("Zed")
            // "Zed" matches all 25 rows, and the first page holds 20.
            waitFor("the first page found") { list.adapter!!.itemCount == 20 }
            val asked = server.requests.count { it == path }
            // Scrolled in small steps, the list stays at its end for several scroll events.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
            // A fixed 1080×300 layout gives the list an end to scroll to. Steps of 5 pixels then
            // reach that end over several scroll events.
            list.layout(0, 0, 1080, 300)
            while (list.canScrollVertically(1)) list.scrollBy(0, 5)
            // The second page adds the remaining 5.
            waitFor("$path: the second page found") { list.adapter!!.itemCount == 25 }
            query.setText("Zed 1")
            // "Zed 1" matches only Zed 10 to Zed 19.
            waitFor("$path: the new search's first page") { list.adapter!!.itemCount == 10 }
            // Many scroll events at the end still cost one request, and the new search one more.
            // That makes two after the first page.
            assertEquals(path, asked + 2, server.requests.count { it == path })
            picker.dismiss()
        }
    }

    /** Runs `block` with the app's API calls sent to a closed port (the cached service dropped before and after). */
    private fun offline(block: () -> Unit) {
        // MyRetrofit's "service" field is static, so it is read and written with a null receiver.
        // Clearing it makes the next API call build a service from the merchant.api.url property.
        val service = MyRetrofit::class.java.getDeclaredField("service").apply { isAccessible = true }
        val url = System.getProperty("merchant.api.url")
        // A port bound to 0 and then closed has nothing listening, so calls fail at once instead
        // of waiting for an answer.
        val closed = java.net.ServerSocket(0).use { it.localPort }
        try {
            service.set(null, null)
            System.setProperty("merchant.api.url", "http://127.0.0.1:$closed")
            block()
        } finally {
            // This runs even if the block throws. Clearing the field again makes later calls
            // rebuild against the restored URL, not the closed port.
            service.set(null, null)
            System.setProperty("merchant.api.url", url)
        }
    }
}
