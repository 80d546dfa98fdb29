package com.pridevan.merchant.reports

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.Fragment
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.AbsListView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonParser
import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Dashboard.ReportFragment.PaymentMethodFragment
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Dashboard.ReportFragment.SalesTrendFragment
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Dashboard.ReportFragment.StatFragment
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Dashboard.ReportFragment.TopCategory
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Dashboard.ReportFragment.TopItem
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Dashboard.ReportMenu
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.LocationSalesReportFragment
import com.pridevan.merchant.R
import com.pridevan.merchant.support.StandInTest
import com.pridevan.merchant.support.row
import com.pridevan.merchant.support.signIn
import com.pridevan.merchant.support.texts
import com.pridevan.merchant.support.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.TimeZone

/**
 * The dashboard tabs and the location sales report against stubs/server/seed/sales.json, signed in
 * at MG Road. Seed orders are placed `days_ago` days back at a local time in the merchant's zone
 * (Asia/Kolkata); the device clock is put in that zone too, so the screens' default "today" and
 * "last seven days" are the seed's days 0 and 0..6.
 *
 * MG Road orders (qty × price, discount, tax; refunded qty; line total = net + tax after discount):
 *  day 0: #1 Cash: chai 6×120 tax 5% = 756, dal 1×160 = 160 → 916
 *         #2 Card: coffee 2×300 −60, tax 30−3 = 567 (1 of 2 refunded: 283.50, tax 13.50),
 *            jaggery 5×80 = 400, charge 20 → 987
 *         #3 UPI 12:10: ghee 1×350 +42 = 392, paneer 4×90 +43.20 = 403.20 → 795.20
 *         #4 Cash: tumbler 3×150 +54 = 504, all refunded (504, tax 54)
 *         #5 cancelled (not a sale)
 *  day 1: #7 Cash 09:00 dal 2×160 = 320; #8 UPI 14:30 ghee 2×350 +84 = 784;
 *         #9 Card 19:45 chai 1×120 +6, charge 10 = 136
 *  day 2: #10 Cash 00:15 jaggery 2×80 = 160; #11 Card paneer 2×90 +21.60 = 201.60;
 *         #12 UPI coffee 2×300 +30 = 630 (1 refunded: 315, tax 15)
 *  day 3: #13 Cash tumbler 1×150 +18 = 168, refunded; #14 Card chai 2×120 +12 = 252 (1 refunded: 126, tax 6)
 *  day 5: #15 Cash ghee 1×350 +42 = 392.    day 10: #16 Cash dal 3×160 = 480.
 * Indiranagar: day 0 chai 3×120 +18 = 378; day 2 coffee 1×300 +15 = 315.
 */
class ReportsTest : StandInTest() {

    private val deviceZone = TimeZone.getDefault()
    private val store = ZoneId.of("Asia/Kolkata")

    @Before
    fun deviceInStoreZone() = TimeZone.setDefault(TimeZone.getTimeZone(store))

    @After
    fun restoreZone() = TimeZone.setDefault(deviceZone)

    private fun day(daysAgo: Long): LocalDate = LocalDate.now(store).minusDays(daysAgo)
    private fun label(daysAgo: Long) = DateTimeFormatter.ofPattern("MMM,dd yyyy", Locale.US).format(day(daysAgo)).uppercase()

    private fun <T> eventually(expected: T, actual: () -> T) {
        try {
            waitFor { actual() == expected }
        } catch (e: AssertionError) {
            assertEquals(expected, actual())
        }
    }

    /** The texts of each row the list shows. */
    private fun ListView.rows(): List<List<String>> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        return (0 until childCount).map { texts(getChildAt(it)) }
    }

    private fun HomeActivity.report(): Fragment = fragmentManager.findFragmentById(R.id.container)
    private fun HomeActivity.reportRows() = report().view.findViewById<ListView>(R.id.top_item_listview).rows()

    private fun tab(home: HomeActivity, name: String) {
        val tabs = (home.fragmentManager.findFragmentById(R.id.frame) as ReportMenu).mTabLayout
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == name }.select()
    }

    /** In the open range dialog's field: a date `daysAgo` back, then a time or (null) none. */
    private fun pick(field: EditText, daysAgo: Long, time: Pair<Int, Int>?) {
        field.performClick()
        val date = ShadowDialog.getLatestDialog() as DatePickerDialog
        date.updateDate(day(daysAgo).year, day(daysAgo).monthValue - 1, day(daysAgo).dayOfMonth)
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val clock = ShadowDialog.getLatestDialog() as TimePickerDialog
        if (time != null) {
            clock.updateTime(time.first, time.second)
            clock.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        clock.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun rangeDialog(home: HomeActivity): Dialog {
        shadowOf(home).clickMenuItem(R.id.calender)
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun `stats show today's figures for the location`() {
        val home = signIn()
        // day 0 sales #1-#4: net total 916 + 987 + 795.20 + 504 = 3202.20, refunded 283.50 + 504 = 787.50
        // (2 refunds), tax 36 + 30 + 42 + 43.20 + 54 = 205.20 less discounted 3 and refunded 13.50 + 54,
        // gross 720 + 160 + 600 + 400 + 350 + 360 + 450 = 3040 (+ charge 20), net sale 3040 − 60 = 2980,
        // taxable (taxed lines after discount) 720 + 540 + 350 + 360 + 450 = 2420; 5 customers, 2 on credit.
        eventually(listOf("INR 2,414.70", "Charges INR 20.00", "INR 134.70", "INR 2,420.00", "INR 787.50", "2 Refunds",
            "INR 60.00", "INR 3,060.00", "INR 2,280.00", "5", "2 Credit Customers")) {
            with(home.report() as StatFragment) {
                listOf(mNetTotal, mSaleTransaction, mTaxAmount, mTaxableSale, mRefundAmount, mTotalRefund, mDiscountAmount,
                    mGrossSale, mNetGrossSale, mTotalCustomer, mTotalCreditCustomer).map { it.text.toString() }
            }
        }
    }

    @Test
    fun `top items list the five most sold variations net of refunds, and an empty range shows the empty state`() {
        val home = signIn()
        tab(home, "Top Items")
        // by quantity sold today: chai 6, jaggery 5, paneer 4, tumbler 3 (all refunded), coffee 2 (1 refunded);
        // ghee 1 and dal 1 are left out
        eventually(listOf(
            listOf("MASALA CHAI 250 G", "Qty:", "6.00", "INR 756.00"),
            listOf("JAGGERY 1 KG", "Qty:", "5.00", "INR 400.00"),
            listOf("PANEER 200 G", "Qty:", "4.00", "INR 403.20"),
            listOf("STEEL TUMBLER", "Qty:", "0.00", "INR 0.00"),
            listOf("FILTER COFFEE 500 G", "Qty:", "1.00", "INR 283.50"))) { home.reportRows() }

        val range = rangeDialog(home)
        pick(range.findViewById(R.id.report_start_date), 20, null)
        pick(range.findViewById(R.id.report_end_date), 20, null)
        range.findViewById<View>(R.id.report_submit).performClick()
        waitFor("the empty state") { home.report().view.findViewById<View>(R.id.no_state).visibility == View.VISIBLE }
        assertEquals(View.GONE, home.report().view.findViewById<View>(R.id.body).visibility)
    }

    @Test
    fun `top categories sum their variations net of refunds`() {
        val home = signIn()
        tab(home, "Top Category")
        // beverages: chai 6 + coffee 2 (1 refunded), 756 + 567 − 283.50; groceries: dal 1 + jaggery 5;
        // dairy: ghee 1 + paneer 4, 392 + 403.20; kitchenware: tumbler 3, all refunded
        eventually(listOf(
            listOf("BEVERAGES", "Qty:", "7.00", "INR 1,039.50"),
            listOf("GROCERIES", "Qty:", "6.00", "INR 560.00"),
            listOf("DAIRY", "Qty:", "5.00", "INR 795.20"),
            listOf("KITCHENWARE", "Qty:", "0.00", "INR 0.00"))) { home.reportRows() }
    }

    @Test
    fun `payment methods show each method's takings net of refunds`() {
        val home = signIn()
        tab(home, "Payment Methods")
        // cash #1 916 + #4 504 − 504; card #2 987 − 283.50; UPI #3 795.20 (most items first)
        eventually(listOf(listOf("CASH", "INR 916.00"), listOf("CARD", "INR 703.50"), listOf("UPI", "INR 795.20"))) { home.reportRows() }
    }

    @Test
    fun `the range dialog reloads the current tab for the picked range, and clear returns to today`() {
        val home = signIn()
        tab(home, "Payment Methods")
        eventually(3) { home.reportRows().size }
        var range = rangeDialog(home)
        val start = range.findViewById<EditText>(R.id.report_start_date)
        val end = range.findViewById<EditText>(R.id.report_end_date)
        // shown in the store's zone
        assertEquals("${day(0)} 00:00:00", start.text.toString())
        assertEquals("${day(0)} 23:59:59", end.text.toString())

        pick(start, 1, 12 to 0)
        pick(end, 1, null)
        assertEquals("${day(1)} 12:00:00", start.text.toString())
        assertEquals("${day(1)} 23:59:00", end.text.toString())
        range.findViewById<View>(R.id.report_submit).performClick()
        // yesterday from noon: #8 UPI 784, #9 card 120 + 6 + charge 10 (#7 cash at 09:00 is before noon)
        eventually(listOf(listOf("UPI", "INR 784.00"), listOf("CARD", "INR 136.00"))) { home.reportRows() }
        assertTrue(home.report() is PaymentMethodFragment)

        range = rangeDialog(home)
        range.findViewById<View>(R.id.report_clear).performClick()
        eventually(listOf(listOf("CASH", "INR 916.00"), listOf("CARD", "INR 703.50"), listOf("UPI", "INR 795.20"))) { home.reportRows() }
    }

    @Test
    fun `sales trend sums each local day net of refunds, newest first, and pages on scroll`() {
        // a second #10 (cash 00:15, 160) puts one of day 2's orders on page 2
        server.store.insert("sales_orders", server.store.byId("sales_orders", 10)!!.deepCopy().apply { remove("id") })
        val home = signIn()
        tab(home, "Sales Trend")
        // ten orders a page, newest first: page 1 is days 0-2. Day 0: 916 + 703.50 + 795.20 + 0;
        // day 1: 320 + 784 + 136; day 2: 160 (00:15 local, still the day before in UTC) + 201.60 + 630 − 315
        eventually(listOf(listOf(label(0), "INR 2,414.70"), listOf(label(1), "INR 1,240.00"), listOf(label(2), "INR 676.60"))) {
            home.reportRows()
        }
        val list = home.report().view.findViewById<ListView>(R.id.top_item_listview)
        list.smoothScrollBy(100, 0)
        // page 2: day 2's other 160 joins its row; day 3: 168 − 168 + 252 − 126; day 5: 392 (day 10 is
        // outside the last seven days)
        eventually(listOf(listOf(label(2), "INR 836.60"), listOf(label(3), "INR 126.00"), listOf(label(5), "INR 392.00"))) {
            list.rows().drop(2)
        }
    }

    @Test
    fun `a user sees only the report tabs their rights allow`() {
        server.store.insert("users", JsonParser.parseString("""{"merchant_id": 1, "name": "Tara Trends", "email": "trends@example.com",
            "password": "secret", "policy": {"report": ["payment-methods", "sales-trend"]}}""").asJsonObject)
        val home = signIn("trends@example.com")
        val tabs = (home.fragmentManager.findFragmentById(R.id.frame) as ReportMenu).mTabLayout
        assertEquals(listOf("Payment Methods", "Sales Trend"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        waitFor("payment methods") { home.report() is PaymentMethodFragment }
        assertFalse(home.mNavView.menu.findItem(R.id.nav_location_sales).isVisible)
    }

    @Test
    fun `location sales report lists every location's week, details a tapped row, and reloads for a picked range`() {
        val home = signIn()
        home.mNavView.menu.performIdentifierAction(R.id.nav_location_sales, 0)
        waitFor("the location report") { home.fragmentManager.findFragmentById(R.id.frame) is LocationSalesReportFragment }
        val list = home.fragmentManager.findFragmentById(R.id.frame).view.findViewById<ListView>(R.id.lv_net_total)
        // MG Road days 0-6 (#1-#4, #7-#15): net total 3202.20 + 1240 + 991.60 + 420 + 392 = 6245.80,
        // refunded 787.50 + 315 + 168 + 126 = 1396.50; Indiranagar 378 + 315; the warehouse sold nothing
        eventually(listOf(listOf("MG Road", "INR 4,849.30"), listOf("Indiranagar", "INR 693.00"), listOf("Central Warehouse", "INR 0.00"))) {
            list.rows()
        }
        list.row("MG Road").performClick()
        val details = ShadowDialog.getLatestDialog()
        // tax 205.20 + 90 + 51.60 + 30 + 42 = 418.80 − refunded 67.50 + 15 + 18 + 6 − discounted 3;
        // gross 3040 + 1140 + 940 + 390 + 350 = 5860 + charges 30; 13 sales
        assertEquals(listOf("MG Road", "INR 309.30", "INR 4,849.30", "INR 1,396.50", "INR 60.00", "INR 5,890.00", "13"),
            listOf(R.id.title1, R.id.tv_tax_collected, R.id.tv_net_total, R.id.tv_refund, R.id.tv_total_discounts,
                R.id.tv_gross_sales, R.id.tv_sales_count).map { details.findViewById<TextView>(it).text.toString() })
        details.findViewById<View>(R.id.rl_dismiss).performClick()

        val range = rangeDialog(home)
        pick(range.findViewById(R.id.report_start_date), 10, null)
        pick(range.findViewById(R.id.report_end_date), 10, null)
        range.findViewById<View>(R.id.report_submit).performClick()
        // day 10: #16 dal 3×160
        eventually(listOf(listOf("MG Road", "INR 480.00"), listOf("Indiranagar", "INR 0.00"), listOf("Central Warehouse", "INR 0.00"))) {
            list.rows()
        }
    }

    /** A pull on the shown report: its spinner turns and it reloads. */
    private fun pull(home: HomeActivity) {
        home.report().view.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing = true
        (home.report() as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** The report's body, empty state and spinner, once its load is over. */
    private fun settled(home: HomeActivity): List<Any> {
        val view = home.report().view
        waitFor("the load") { view.findViewById<View>(R.id.progress_layout).visibility == View.GONE }
        return listOf(view.findViewById<View>(R.id.body).visibility, view.findViewById<View>(R.id.no_state).visibility,
            view.findViewById<SwipeRefreshLayout>(R.id.refresh).isRefreshing)
    }

    @Test
    fun `a refresh keeps a tapped list whole, a failed one stops the spinner, and one with rows replaces the empty state`() {
        val home = signIn()
        for ((name, path, screen) in listOf(Triple("Top Items", "report/item-variation", TopItem::class.java),
                Triple("Top Category", "report/category", TopCategory::class.java), Triple("Sales Trend", "merchant/order", SalesTrendFragment::class.java))) {
            tab(home, name)
            waitFor(name) { screen.isInstance(home.report()) && home.reportRows().isNotEmpty() }
            server.failing["GET /api/v1/$path"] = 500
            pull(home)
            // a row tapped before the answer comes
            val list = home.report().view.findViewById<ListView>(R.id.top_item_listview)
            val y = list.getChildAt(0).top + 5f
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { list.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 5f, y, 0)) }
            assertEquals("$name, failed", listOf(View.GONE, View.VISIBLE, false), settled(home))
            server.failing.clear()
            pull(home)
            assertEquals("$name, reloaded", listOf(View.VISIBLE, View.GONE, false), settled(home))
            assertTrue(home.reportRows().isNotEmpty())
        }
    }

    /** 22 more shops (25 locations, three pages of ten), then the location sales report and its list. */
    private fun locationReport(home: HomeActivity): Pair<LocationSalesReportFragment, ListView> {
        repeat(22) {
            server.store.insert("locations", JsonParser.parseString("""{"merchant_id": 1, "name": "Kiosk ${it + 1}", "isActive": true}""").asJsonObject)
        }
        home.mNavView.menu.performIdentifierAction(R.id.nav_location_sales, 0)
        waitFor("the location report") { home.fragmentManager.findFragmentById(R.id.frame) is LocationSalesReportFragment }
        val report = home.fragmentManager.findFragmentById(R.id.frame) as LocationSalesReportFragment
        return report to report.view.findViewById(R.id.lv_net_total)
    }

    private val locationNames = listOf("MG Road", "Indiranagar", "Central Warehouse") + (1..22).map { "Kiosk $it" }

    /** At the list's end a touch, a fling and a stop reach its scroll listener before any answer comes. */
    private fun ListView.scrollAtEnd() {
        rows()
        val listener = AbsListView::class.java.getDeclaredField("mOnScrollListener").apply { isAccessible = true }.get(this) as AbsListView.OnScrollListener
        listOf(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL, AbsListView.OnScrollListener.SCROLL_STATE_FLING,
            AbsListView.OnScrollListener.SCROLL_STATE_IDLE).forEach { listener.onScrollStateChanged(this, it) }
    }

    @Test
    fun `location sales asks for one page a scroll, and a page that failed again on the next`() {
        val home = signIn()
        val (report, list) = locationReport(home)
        eventually(locationNames.take(10)) { list.rows().map { it[0] } }
        list.scrollAtEnd()
        eventually(locationNames.take(20)) { list.rows().map { it[0] } }
        assertEquals(2, server.requests.count { it == "GET /api/v1/report/location" })

        server.failing["GET /api/v1/report/location"] = 500
        list.scrollAtEnd()
        waitFor("the failed page") { report.mProgress.visibility == View.GONE }
        server.failing.clear()
        list.scrollAtEnd()
        eventually(locationNames) { list.rows().map { it[0] } }
    }

    @Test
    fun `location sales drops a page asked before the range was cleared`() {
        val home = signIn()
        val (_, list) = locationReport(home)
        eventually(locationNames.take(10)) { list.rows().map { it[0] } }
        list.scrollAtEnd()
        rangeDialog(home).findViewById<View>(R.id.report_clear).performClick()
        eventually(locationNames.take(10)) { list.rows().map { it[0] } }
        // both the old page 2 and the new page 1 have reached the server; their answers come soon after
        waitFor("both answers") { server.requests.count { it == "GET /api/v1/report/location" } == 3 }
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(locationNames.take(10), list.rows().map { it[0] })
    }
}
