/*
 * Drives the purchase order list through a signed-in home screen against the test server's store,
 * covering paging, refresh, opening an order, the filter dialog and its date rules, plus one Gson
 * parse. Each test seeds or edits rows in server.store and opens the list with openOrders. It then
 * lays out the RecyclerView with rows or codes, so the list reaches its end and asks for more.
 * Answers arrive off the test thread, so results are polled with waitFor. server.failing maps a
 * request line to a status code until cleared, and the second test uses it to fail a page.
 */
package com.pridevan.merchant.purchase

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.HorizontalScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Dialogs.OrderStatusDialog
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Dialogs.PurchaseOrderFilterDialog
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.PurchaseOrderActivity
import com.pridevan.merchant.Endpoint.ApiModel.NewOrdersResponse
import com.pridevan.merchant.R
import com.pridevan.merchant.support.StandInTest
import com.pridevan.merchant.support.next
import com.pridevan.merchant.support.signIn
import com.pridevan.merchant.support.texts
import com.pridevan.merchant.support.waitFor
import com.weiwangcn.betterspinner.library.BetterSpinner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PurchaseOrderListTest : StandInTest() {

    @Test
    fun `the list shows this location's orders newest first, pages on, refreshes and opens an order`() {
        val template = server.store.byId("purchase_orders", 2)!!
        // Twenty copies of order 2 without their id, coded PO-X00 to PO-X19. With the five seeded
        // orders PO-1001 to PO-1005 they make 25: one page of 20 plus five.
        repeat(20) { i -> server.store.insert("purchase_orders", template.deepCopy().apply { remove("id"); addProperty("po_code", "PO-X%02d".format(i)) }) }
        val home = signIn()
        val orders = home.openOrders()
        val list = home.findViewById<RecyclerView>(R.id.purchase_order_recycler)
        // Newest first, so the last copy inserted, PO-X19, heads the list with the template's
        // vendor, location and status.
        assertTrue(list.rows().first().containsAll(listOf("PO-X19", "Spice Route Wholesale", "MG Road", "Approved")))
        // Laying the full first page out reaches its end, which asks for the second page.
        waitFor("the second page") { list.adapter!!.itemCount == 25 }
        assertEquals(listOf("PO-1005", "PO-1004", "PO-1003", "PO-1002", "PO-1001"), list.codes().takeLast(5))
        // PO-2001 stays out of the list, as the title's location rule requires.
        assertFalse("PO-2001" in list.codes())

        server.store.insert("purchase_orders", template.deepCopy().apply { remove("id"); addProperty("po_code", "PO-NEW") })
        orders.onRefresh()
        // rows() runs inside the poll so each attempt lays the list out again. A count of 26 means
        // the refresh reloaded from page one rather than appending to the old rows.
        waitFor("the refreshed list") { list.rows(); list.adapter!!.itemCount == 26 && list.codes().first() == "PO-NEW" }

        list.tap("PO-1003")
        val opened = next<PurchaseOrderActivity>(home)
        // getLongExtra falls back to 0, so a missing po_id fails here instead of matching by
        // chance.
        assertEquals(3L, opened.intent.getLongExtra("po_id", 0))
    }

    @Test
    fun `a failed page is asked again, a refresh during a page load starts over, and an empty last page keeps the list`() {
        val template = server.store.byId("purchase_orders", 2)!!
        // 35 copies plus the five seeded orders give 40: two full pages of 20 and an empty third.
        repeat(35) { i -> server.store.insert("purchase_orders", template.deepCopy().apply { remove("id"); addProperty("po_code", "PO-X%02d".format(i)) }) }
        val home = signIn()
        val orders = home.openOrders()
        val list = home.findViewById<RecyclerView>(R.id.purchase_order_recycler)
        val progress = home.findViewById<View>(R.id.progress_bar)
        val shown = home.findViewById<View>(R.id.purchase_orders_layout)
        val path = "GET /pos/api/v2/resource/purchase-order"

        // Every request on this path now answers 500, so the page-2 request made when rows()
        // reaches the end fails.
        server.failing[path] = 500
        list.rows()
        waitFor("the failure message") { toast() == "Something went wrong, please try later" }
        // After the failure the spinner is hidden and the orders already loaded stay on screen.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(progress.visibility, shown.visibility))
        server.failing.clear()
        // Reaching the end anew asks for page 2 again.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 300)
        list.rows()
        waitFor("page 2") { list.adapter!!.itemCount == 40 }

        // Laid out, the list asks for page 3, which the stand-in holds back while the list is refreshed.
        synchronized(server.store) {
            // Page 2 ended at PO-1001, the oldest seeded order, before the refresh is issued.
            assertEquals("PO-1001", list.codes().last())
            orders.onRefresh()
        }
        // Once the lock is released the refreshed list reloads pages 1 and 2. Polling rows() keeps
        // laying it out so that page 2 is asked for.
        waitFor("pages 1 and 2 again") { list.rows(); list.adapter!!.itemCount == 40 }
        // Page 3 is empty: the orders stay listed.
        waitFor("page 3") { progress.visibility == View.GONE }
        // An empty page 3 leaves the empty-state view hidden and the orders layout visible.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(home.findViewById<View>(R.id.no_purchase_orders).visibility, shown.visibility))
        // All 40 orders stay in place, from the newest copy PO-X34 to PO-1001.
        assertEquals(listOf("PO-X34", "PO-1001"), list.codes().let { listOf(it.first(), it.last()) })
    }

    @Test
    fun `new orders read fractional amounts`() {
        // The JSON carries fractional totals, and the assertion holds only if totalPrice and the
        // item's total keep the .5 and the .75.
        val order = Gson().fromJson("""{"data":{"purchaseOrder":[{"totalPrice":12.5,"items":[{"total":3.75}]}]}}""", NewOrdersResponse::class.java).data!!.purchaseOrder!!.single()
        assertEquals(listOf(12.5, 3.75), listOf(order.totalPrice, order.items!!.single().total))
    }

    @Test
    fun `a filter by vendor, order status or payment status shows only matching orders, and Clear resets it`() {
        val home = signIn()
        home.openOrders()
        val list = home.findViewById<RecyclerView>(R.id.purchase_order_recycler)
        // Each call reopens the filter dialog from the menu and returns the newest dialog. Values
        // checked in later blocks are therefore what the dialog kept.
        fun filter(): PurchaseOrderFilterDialog {
            shadowOf(home).clickMenuItem(R.id.filter)
            return latest()
        }
        // Waits until the shown codes equal exactly these, in this order.
        fun applied(vararg codes: String) = waitFor("orders ${codes.toList()}") { list.codes() == codes.toList() }

        filter().apply {
            findViewById<EditText>(R.id.vendor).performClick()
            pick("Spice Route Wholesale")
            findViewById<Button>(R.id.apply).performClick()
        }
        // Of the five seeded orders, Spice Route Wholesale's are PO-1005 and PO-1002, and one chip
        // names the vendor.
        applied("PO-1005", "PO-1002")
        assertEquals(View.VISIBLE, home.findViewById<HorizontalScrollView>(R.id.filter_chips_layout).visibility)
        assertEquals(listOf("Spice Route Wholesale"), texts(home.findViewById<View>(R.id.filter_chips)))

        // Reopened, the dialog keeps the vendor; an order status narrows it further.
        filter().apply {
            findViewById<EditText>(R.id.filter_order_status).performClick()
            // Opening the order status field shows an OrderStatusDialog, and a tap on its Rejected
            // row sets the value.
            latest<OrderStatusDialog>().findViewById<RecyclerView>(R.id.recycler).tap("Rejected")
            findViewById<Button>(R.id.apply).performClick()
        }
        // The kept vendor and the Rejected status together leave only PO-1005.
        applied("PO-1005")

        filter().findViewById<Button>(R.id.clear).performClick()
        // Clear restores all five seeded orders, newest first, and hides the chip strip.
        applied("PO-1005", "PO-1004", "PO-1003", "PO-1002", "PO-1001")
        assertEquals(View.GONE, home.findViewById<HorizontalScrollView>(R.id.filter_chips_layout).visibility)

        // Payment pending: received orders not yet paid; the order status is then locked.
        filter().apply {
            findViewById<BetterSpinner>(R.id.filter_payment_status).choose("Payment Pending")
            // Choosing Payment Pending disables the order status field.
            assertFalse(findViewById<EditText>(R.id.filter_order_status).isEnabled)
            findViewById<Button>(R.id.apply).performClick()
        }
        applied("PO-1004")

        // Reopened, it keeps the payment status with a vendor added: none of Spice Route's orders is received.
        filter().apply {
            assertEquals("Payment Pending", findViewById<BetterSpinner>(R.id.filter_payment_status).text.toString())
            findViewById<EditText>(R.id.vendor).performClick()
            pick("Spice Route Wholesale")
            findViewById<Button>(R.id.apply).performClick()
        }
        // No order matches both filters, so the empty view shows.
        waitFor("no orders") { home.findViewById<View>(R.id.no_purchase_orders).visibility == View.VISIBLE }
        // The chips list the vendor before the payment status.
        assertEquals(listOf("Spice Route Wholesale", "Payment Pending"), texts(home.findViewById<View>(R.id.filter_chips)))
    }

    @Test
    fun `the date range filters by creation time and its three rules show their messages`() {
        val home = signIn()
        home.openOrders()
        val list = home.findViewById<RecyclerView>(R.id.purchase_order_recycler)
        shadowOf(home).clickMenuItem(R.id.filter)
        latest<PurchaseOrderFilterDialog>().apply {
            findViewById<EditText>(R.id.end_date).performClick()
            // pickDate takes a 1-based month, and with an hour given it also sets the time picker.
            // Here that is 10 March 2024 at 00:00.
            pickDate(2024, 3, 10, 0)
            findViewById<Button>(R.id.apply).performClick()
            // Apply with only an end date set is refused with this toast.
            assertEquals("Enter Start Date", toast())
            findViewById<EditText>(R.id.start_date).performClick()
            pickDate(2024, 3, 20, 0)
            assertEquals("Selected date is after end date. Please select an earlier date", toast())
            // The rejected start date is not kept in the field.
            assertEquals("", findViewById<EditText>(R.id.start_date).text.toString())
            findViewById<EditText>(R.id.start_date).performClick()
            pickDate(2024, 3, 1, 0)
            findViewById<EditText>(R.id.end_date).performClick()
            pickDate(2024, 2, 20, 0)
            assertEquals("Selected date is before start date. Please select a later date", toast())
            // The rejected end date does not block the apply, and the range starts on 1 March
            // 2024.
            findViewById<Button>(R.id.apply).performClick()
        }
        // Only PO-1004 and PO-1003 fall inside the applied range.
        waitFor("orders in the range") { list.codes() == listOf("PO-1004", "PO-1003") }

        shadowOf(home).clickMenuItem(R.id.filter)
        latest<PurchaseOrderFilterDialog>().findViewById<Button>(R.id.clear).performClick()
        shadowOf(home).clickMenuItem(R.id.filter)
        latest<PurchaseOrderFilterDialog>().apply {
            findViewById<EditText>(R.id.start_date).performClick()
            pickDate(2024, 3, 1, 0)
            findViewById<Button>(R.id.apply).performClick()
            // A start date with no end date is refused in the same way.
            assertEquals("Enter End Date", toast())
        }
    }
}
