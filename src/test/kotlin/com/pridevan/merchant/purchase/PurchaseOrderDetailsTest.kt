/*
 * Opens PurchaseOrderActivity for an order, either from the orders list or by building it with
 * "po_id" in the intent. It waits until the details layout is visible before reading anything. The
 * tests cover the figures an order shows and the approve and reject flow, with the new status
 * persisting in server.store. They also check that a user's policy rights hide actions, and that a
 * reload picks up later server changes or reports a failed load.
 */
package com.pridevan.merchant.purchase

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonArray
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.PurchaseOrderActivity
import com.pridevan.merchant.R
import com.pridevan.merchant.grn.swipe
import com.pridevan.merchant.support.StandInTest
import com.pridevan.merchant.support.next
import com.pridevan.merchant.support.signIn
import com.pridevan.merchant.support.texts
import com.pridevan.merchant.support.waitFor
import merchantstub.obj
import merchantstub.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class PurchaseOrderDetailsTest : StandInTest() {

    /**
     * open returns only once the order has loaded, so callers can read its views straight away.
     */
    private fun open(id: Long): PurchaseOrderActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PurchaseOrderActivity::class.java).putExtra("po_id", id)
        return Robolectric.buildActivity(PurchaseOrderActivity::class.java, intent).setup().get().also { it.loaded() }
    }

    private fun PurchaseOrderActivity.loaded() =
        waitFor("the order") { findViewById<View>(R.id.order_details_layout)?.visibility == View.VISIBLE }

    private fun PurchaseOrderActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun PurchaseOrderActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun `an order opened from the list shows its vendor, destination, codes, lines and totals in the merchant's currency`() {
        val home = signIn()
        home.openOrders()
        home.findViewById<RecyclerView>(R.id.purchase_order_recycler).tap("PO-1003")
        val order = next<PurchaseOrderActivity>(home).apply { loaded() }
        assertEquals(listOf("Dairy Direct", "MG Road", "PO-1003", "2024-03-01", "INV-9002"),
            listOf(R.id.vendor, R.id.destination, R.id.po_number, R.id.billing_date, R.id.invoice_number).map { order.text(it) })
        // An order not yet received shows "NA" as its receive date.
        assertEquals("NA", order.text(R.id.receive_date))
        // The figures use the rupee sign and thousands grouping: 2,040.00 + 102.00 tax = 2,142.00.
        assertTrue(texts(order).containsAll(listOf("Subtotal: ₹2,040.00", "Discount: ₹0.00", "Tax: ₹102.00", "Total Amount: ₹2,142.00", "Total Due Amount: ₹2,142.00")))
        assertTrue(order.findViewById<RecyclerView>(R.id.order_items_recycler).rows().single().contains("Masala Chai"))
    }

    @Test
    fun `approve and reject show for a pending order, and the new status sticks`() {
        signIn()
        val first = open(3)
        // A pending order offers approve and reject, but not receive.
        assertTrue(first.shown(R.id.approve_reject_layout))
        assertFalse(first.shown(R.id.receive))
        first.findViewById<Button>(R.id.approve).performClick()
        // The approval hides the approve and reject buttons and makes receive available.
        waitFor("the approval") { toast() == "PO Approved" && !first.shown(R.id.approve_reject_layout) }
        assertTrue(first.shown(R.id.receive))
        assertEquals("approved", server.store.byId("purchase_orders", 3)!!.str("status"))
        // Opening order 3 again shows the stored status, not the state left on screen.
        assertFalse(open(3).shown(R.id.approve_reject_layout))

        val second = open(6)
        second.findViewById<Button>(R.id.reject).performClick()
        waitFor("the rejection") { toast() == "PO Rejected" && !second.shown(R.id.approve_reject_layout) }
        // A rejected order does not offer receive either.
        assertFalse(second.shown(R.id.receive))
        assertEquals("rejected", server.store.byId("purchase_orders", 6)!!.str("status"))
    }

    @Test
    fun `without their rights, approve, receive, create and selling-price editing are withheld`() {
        // The user's purchase-order rights are cut to read and reject before signIn, so the
        // sign-in picks up the reduced policy.
        server.store.byId("users", 1)!!.obj("policy")!!.add("inventory-purchase-order",
            JsonArray().apply { listOf("read", "reject").forEach { add(it) } })
        val home = signIn()
        open(3).apply {
            assertFalse(shown(R.id.approve))
            assertTrue(shown(R.id.reject))
        }
        // Order 2 does not offer receive without that right.
        assertFalse(open(2).shown(R.id.receive))
        home.openOrders()
        val create = home.newOrder()
        assertEquals(View.GONE, create.findViewById<View>(R.id.create_purchase_order).visibility)
        // Without the right, the create button is gone and the selling price cannot be edited.
        assertFalse(create.itemModal("250 g - 90.0").findViewById<EditText>(R.id.purchase_order_selling_price).isFocusable)
    }

    @Test
    fun `a reload shows a billing date and invoice number given since, and a failed one says so`() {
        signIn()
        val order = open(6)
        // Order 6 starts with neither a billing date nor an invoice number shown.
        assertFalse(order.shown(R.id.billing_date) || order.shown(R.id.invoice_number))
        server.store.byId("purchase_orders", 6)!!.obj("custom_attributes")!!.apply {
            addProperty("billing_date", "2024-04-02")
            addProperty("invoice_no", "INV-9100")
        }
        // Approving reloads the order, which brings in the fields added to the store just before.
        order.findViewById<Button>(R.id.approve).performClick()
        waitFor("the reload") { !order.shown(R.id.approve_reject_layout) && order.shown(R.id.order_details_layout) }
        assertEquals(listOf("2024-04-02", "INV-9100"), listOf(R.id.billing_date, R.id.invoice_number).map { order.text(it) })
        assertTrue(listOf(R.id.billing_date_label, R.id.billing_date, R.id.invoice_number_label, R.id.invoice_number).all { order.shown(it) })

        server.failing["GET /pos/api/v2/resource/purchase-order/6"] = 500
        val spinner = order.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).apply { swipe() }
        // A failed reload toasts, stops the refresh spinner and leaves no loading screen behind.
        waitFor("the failure") { toast() == "Failed to load purchase order" && !spinner.isRefreshing && !order.shown(R.id.loading_screen) }
    }
}
