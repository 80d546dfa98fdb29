/*
 * Checks a purchase order's receipt, GRN, payment, invoice and invoice-download flows by opening
 * PurchaseOrderActivity for an order id. It then drives the activity's tabs, row popups and
 * dialogs, and checks toasts, views and the server's stored records. Most tests follow one path:
 * openOrder, then tab to switch tabs and wait for the new fragment, then grnMenu to pick a popup
 * action on a GRN row, then dialog to wait for the next dialog of a given type. Setup points
 * external storage at the parent of a fixed Download folder and records what already exists there,
 * so that cleanUp removes only what a test created. seen keeps every dialog already returned, so a
 * dialog still open behind a newer one is never handed out twice.
 */
package com.pridevan.merchant.grn

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.abdularis.buttonprogress.DownloadButtonProgress
import com.google.android.material.tabs.TabLayout
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.PurchaseOrderActivity
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.Dialogs.AddPaymentsDialog
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.Dialogs.GRNDetailsDialog
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.Dialogs.ReceiveOrdersDialog
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.UpdateInvoiceActivity
import com.pridevan.merchant.R
import com.pridevan.merchant.support.StandInTest
import com.pridevan.merchant.support.next
import com.pridevan.merchant.support.signIn
import com.pridevan.merchant.support.texts
import com.pridevan.merchant.support.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File

class GrnTest : StandInTest() {
    // The download tasks write to the device's fixed Download folder. On the host that folder is
    // made here, and external storage is pointed at its parent so the FileProvider's "Download/"
    // root (and the file chooser) covers it.
    private val downloads = File("/storage/emulated/0/Download")
    /**
     * Every file and folder under the storage root when the test began; cleanUp spares these.
     */
    private lateinit var before: Set<File>

    @Before
    fun storage() {
        downloads.mkdirs()
        // walk includes the root itself and everything below it, Download included.
        before = downloads.parentFile!!.walk().toSet()
        ShadowEnvironment.setExternalStorageDirectory(downloads.parentFile!!.toPath())
        // Read access lets the file choosers list what is on storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    @After
    fun cleanUp() = (downloads.parentFile!!.walk().toSet() - before).forEach { it.deleteRecursively() }

    private fun openOrder(id: Long, signedIn: Boolean = false): PurchaseOrderActivity {
        // Tests pass signedIn = true when they have already signed in earlier, so the application
        // context starts the activity instead of a new sign-in.
        val home = if (signedIn) RuntimeEnvironment.getApplication() else signIn()
        val intent = Intent(home, PurchaseOrderActivity::class.java).putExtra("po_id", id)
        // setup takes the activity through create, start and resume, so its views and first load
        // are under way before the test touches them.
        return Robolectric.buildActivity(PurchaseOrderActivity::class.java, intent).setup().get()
    }

    private fun PurchaseOrderActivity.tab(i: Int) {
        // Remembers the fragment shown now, so the wait below can tell when the tab's fragment has
        // replaced it.
        val shown = fragmentManager.findFragmentById(R.id.purchase_order_frame_layout)
        findViewById<TabLayout>(R.id.tab_layout).getTabAt(i)!!.select()
        // The fragments are compared by identity; a null frame keeps waiting.
        waitFor("tab $i") { fragmentManager.findFragmentById(R.id.purchase_order_frame_layout).let { it != null && it !== shown } }
    }

    private fun RecyclerView.rows(): List<View> {
        // Waits for data first, because a layout pass on an empty adapter produces no rows.
        waitFor("rows") { (adapter?.itemCount ?: 0) > 0 }
        // A RecyclerView creates child views only during layout, so it is measured and laid out at
        // 1080 by 4000. That height shows a short list whole, while a long list gets only the rows
        // that fit.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        return (0 until childCount).map { getChildAt(it) }
    }

    /**
     * Throws if no laid-out row contains the text.
     */
    private fun RecyclerView.row(text: String) = rows().first { text in texts(it) }

    private val seen = HashSet<Dialog>()

    /** The next dialog shown, once it is a T (earlier ones stay open behind it). */
    private inline fun <reified T : Dialog> dialog(): T {
        // All three conditions are needed. For example, when grnDetails is called twice in one
        // test, the first GRNDetailsDialog may still be showing, so only a dialog not in seen
        // counts as the new one.
        waitFor(T::class.java.simpleName) { ShadowDialog.getLatestDialog().let { it is T && it.isShowing && it !in seen } }
        return (ShadowDialog.getLatestDialog() as T).also { seen.add(it) }
    }

    /** Taps the GRN's row and picks `item` from its popup; returns the popup's menu. */
    private fun PurchaseOrderActivity.grnMenu(grnId: Long, item: Int): android.view.Menu {
        // GRN rows show their id as "#" followed by the number.
        findViewById<RecyclerView>(R.id.grn_recycler).row("#$grnId").performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // Invokes the popup's click listener directly with the item, as a tap on that entry would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        // The menu is returned so callers can read item titles, such as whether an invoice is
        // generated or updated.
        return popup.menu
    }

    private fun grnDetails(order: Long, grnId: Long, signedIn: Boolean = false): GRNDetailsDialog {
        // Tab 1 is the GRN list.
        openOrder(order, signedIn).apply { tab(1) }.grnMenu(grnId, R.id.view_details)
        return dialog()
    }

    private fun download(details: GRNDetailsDialog) = details.findViewById<DownloadButtonProgress>(R.id.invoice_download).performClick()

    /**
     * Reads the bill nested in the stored transfer order with this id.
     */
    private fun bill(grnId: Long) = server.store.byId("transfer_orders", grnId)!!.getAsJsonObject("purchase_order_bill")

    /**
     * Alternates main-looper runs with 20 ms of real time; for example, 300 ms gives 15 rounds,
     * and anything under 20 ms gives none.
     */
    private fun idleFor(ms: Long) = repeat((ms / 20).toInt()) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }

    @Test
    fun `receiving goods takes quantities within what is outstanding and moves the order on`() {
        val po = openOrder(2)
        val receive = po.findViewById<Button>(R.id.receive)
        waitFor("the order") { receive.isShown }
        receive.performClick()
        val dialog = dialog<ReceiveOrdersDialog>()
        // Order 2 has two lines, and each quantity field starts at that line's outstanding amount.
        val (first, second) = dialog.findViewById<RecyclerView>(R.id.receive_order_recycler).rows().map { it.findViewById<EditText>(R.id.qty) }
        assertEquals(listOf("20.00", "15.00"), listOf(first.text.toString(), second.text.toString()))

        first.setText("0.00")
        second.setText("0.00")
        // With nothing to receive, a toast explains why and the dialog stays open.
        dialog.findViewById<Button>(R.id.received).performClick()
        assertEquals("Please receive at least one quantity", ShadowToast.getTextOfLatestToast())

        // OrderQtyFilter refuses more than is outstanding and a third decimal; + and - step by one.
        first.setText("25")
        // 25 exceeds the first line's outstanding 20, so the filter leaves the field empty.
        assertEquals("", first.text.toString())
        first.setText("4.125")
        assertEquals("", first.text.toString())
        // An empty field counts as its hint, 0: - leaves it empty, + gives one.
        val row = first.parent as ViewGroup
        row.findViewById<View>(R.id.reduce).performClick()
        assertEquals("", first.text.toString())
        row.findViewById<View>(R.id.add).performClick()
        // Stepping writes the value without padding, unlike the prefilled "20.00".
        assertEquals("1.0", first.text.toString())
        first.setText("4")
        row.findViewById<View>(R.id.add).performClick()
        row.findViewById<View>(R.id.add).performClick()
        row.findViewById<View>(R.id.reduce).performClick()
        // From 4, two steps up and one down gives 5.
        assertEquals("5.0", first.text.toString())
        dialog.findViewById<Button>(R.id.received).performClick()
        waitFor("the receipt") { !dialog.isShowing }
        // The order is fetched once on opening and once more after the receipt; Receive stays
        // shown because goods are still outstanding.
        waitFor("the reload") { server.requests.count { it == "GET /pos/api/v2/resource/purchase-order/2" } == 2 && receive.isShown }
        val order = server.store.byId("purchase_orders", 2)!!
        assertEquals("received_partial", order.get("status").asString)
        // 5 was received on the first line and nothing on the second.
        assertEquals(listOf(5.0, 0.0), order.getAsJsonArray("items").map { it.asJsonObject.get("received_quantity").asDouble })
        val grn = server.store.all("transfer_orders").last()
        // The new GRN belongs to order 2, and its bill is due in full: total and due are both
        // 472.5.
        assertEquals(listOf(2L, 472.5, 472.5), listOf(grn.get("purchase_order_id").asLong, grn.get("total_amount").asDouble, grn.getAsJsonObject("purchase_order_bill").get("due_amount").asDouble))

        // The rest, at the quantities offered (15 and 15), completes the order and hides Receive.
        receive.performClick()
        val rest = dialog<ReceiveOrdersDialog>()
        // The first line now offers 15, which is 20 minus the 5 received; the second line still
        // offers 15.
        assertEquals(listOf("15.00", "15.00"), rest.findViewById<RecyclerView>(R.id.receive_order_recycler).rows().map { it.findViewById<EditText>(R.id.qty).text.toString() })
        rest.findViewById<Button>(R.id.received).performClick()
        waitFor("the full receipt") { !rest.isShowing && order.get("status").asString == "received_full" }
        // After the third fetch, Receive is hidden and the order details are shown.
        waitFor("Receive hidden") { server.requests.count { it == "GET /pos/api/v2/resource/purchase-order/2" } == 3 && !receive.isShown && po.findViewById<View>(R.id.order_details_layout).isShown }
    }

    @Test
    fun `the GRN tab lists each receipt with its bill state and shows one's details`() {
        val po = openOrder(4)
        po.tab(1)
        val list = po.findViewById<RecyclerView>(R.id.grn_recycler)
        // GRN 2 already has a bill, and GRN 3 does not.
        assertTrue(texts(list.row("#2")).containsAll(listOf("Fresh Farms Traders", "MG Road", "Generated", "Pending")))
        assertTrue(texts(list.row("#3")).containsAll(listOf("Not Generated", "Pending")))
        po.grnMenu(2, R.id.view_details)
        val details = dialog<GRNDetailsDialog>()
        // Lays out the items list so that its texts exist in the view tree.
        details.findViewById<RecyclerView>(R.id.grn_items_recycler).rows()
        val shown = texts(details.window!!.decorView)
        // 2.00 units at 92.00 make 184.00; adding 9.20 tax gives 193.20, and all of it is still
        // due.
        assertTrue(shown.toString(), shown.containsAll(listOf("Fresh Farms Traders", "MG Road", "Asha Admin", "Pending", "INV-8120",
            "Masala Chai", "92.00", "2.00", "184.00", "Tax: ₹9.20", "Total Amount: ₹193.20", "Total Due Amount: ₹193.20")))
    }

    @Test
    fun `an invoice file downloads by either path and its notification opens it`() {
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        // Under /purchase-order-bills/: the S3 download and DownloadTaskFromIS.
        download(grnDetails(1, 1))
        waitFor("the S3 file") { ShadowToast.getTextOfLatestToast() == "File downloaded" }
        assertTrue(File(downloads, "INV-7781.pdf").readText().contains("Invoice INV-7781"))
        // The first download posts exactly one notification.
        val notification = notifications.allNotifications.single()
        assertEquals("INV-7781.pdf", shadowOf(notification).contentText)
        // Reads the Intent wrapped in the notification's PendingIntent.
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("content://com.pridevan.merchant.provider/downloads/INV-7781.pdf", open.data.toString())
        assertEquals("application/pdf", open.type)
        // The read grant lets the app that handles the view intent open the content URI.
        assertTrue(open.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        // A bare file name: its URL from the web base, then DownloadTask.
        download(grnDetails(4, 2, signedIn = true))
        // The second toast marks this download's end.
        waitFor("the web file") { File(downloads, "grn-2-invoice.pdf").exists() && ShadowToast.shownToastCount() == 2 }
        assertEquals("File downloaded", ShadowToast.getTextOfLatestToast())
        assertTrue(File(downloads, "grn-2-invoice.pdf").readText().contains("Invoice INV-8120"))
        assertTrue(server.requests.contains("GET /inventory/get-purchase-order-bill-image/grn-2-invoice.pdf"))
        // There is still exactly one notification, now naming the second file.
        assertEquals("grn-2-invoice.pdf", shadowOf(notifications.allNotifications.single()).contentText)
    }

    @Test
    fun `a failed download says so and a cancelled one writes nothing until tried again`() {
        // A directory in the file's place makes the write fail.
        File(downloads, "grn-2-invoice.pdf").mkdirs()
        download(grnDetails(4, 2))
        waitFor("the write error") { ShadowToast.getTextOfLatestToast() == "Error occurred while downloading file..." }

        // With the bill's file record gone, the S3 path has nothing to download.
        server.store.all("purchase_order_bill_files").removeIf { it.get("name").asString == "INV-7781.pdf" }
        val missing = grnDetails(1, 1, signedIn = true)
        download(missing)
        waitFor("the missing file") { ShadowToast.getTextOfLatestToast() == "File download failed" }

        server.reset()
        val details = grnDetails(1, 1)
        // The same blocking directory, this time on the S3 path.
        File(downloads, "INV-7781.pdf").mkdirs()
        download(details)
        waitFor("the S3 write error") { ShadowToast.getTextOfLatestToast() == "Error occurred while downloading file..." }
        // delete removes the empty directory, so the next try can write the file.
        File(downloads, "INV-7781.pdf").delete()
        download(details)
        download(details) // cancel while the file is on its way
        waitFor("the request") { server.requests.any { it.startsWith("GET /pos/api/v2/download/s3") } }
        // Allows 300 ms of looper and real time for the cancelled answer to arrive and be handled.
        idleFor(300)
        // The cancelled task wrote no file and announced no success.
        assertTrue(!File(downloads, "INV-7781.pdf").exists())
        assertTrue(ShadowToast.getTextOfLatestToast() != "File downloaded")
        download(details)
        download(details) // cancel again, and retry before that answer is in: each answer goes to its own task
        download(details)
        waitFor("the retry") { ShadowToast.getTextOfLatestToast() == "File downloaded" && File(downloads, "INV-7781.pdf").exists() }
    }

    @Test
    fun `a payment is checked against the bill's due and lowers it`() {
        val po = openOrder(4)
        po.tab(1)
        po.grnMenu(2, R.id.add_payments)
        val pay = dialog<AddPaymentsDialog>()
        // The due amount comes from GRN 2's bill, 193.20.
        assertEquals("Due Amount - ₹193.20", pay.findViewById<android.widget.TextView>(R.id.due_amount).text.toString())
        // The payment methods in adapter order.
        assertEquals(listOf("Cash", "Bank Transfer", "Cheque"), (0 until pay.mPaymentMethod.adapter.count).map { pay.mPaymentMethod.adapter.getItem(it) })
        val save = pay.findViewById<Button>(R.id.save)
        save.performClick()
        assertEquals("Please select a payment method", pay.mPaymentMethod.error)
        // Position 2 is Cheque, picked by calling the listener directly.
        pay.mPaymentMethod.onItemClickListener.onItemClick(null, null, 2, 3)
        // Each amount clears the old error, saves, and reports the amount error or else the date
        // error. An empty amount is invalid, -5 is not above 0, 200 exceeds the 193.20 due, and
        // 100 passes and stops at the missing date.
        val messages = listOf("", "-5", "200", "100").map { amount ->
            pay.mAmount.setText(amount)
            pay.mAmount.error = null
            save.performClick()
            pay.mAmount.error?.toString() ?: pay.mPaymentDate.error?.toString()
        }
        assertEquals(listOf("Please enter a valid amount", "Please enter a value greater than 0", "Please enter a lower value for amount",
            "Please select a payment date"), messages)
        pay.mPaymentDate.performClick()
        val picker = dialog<DatePickerDialog>()
        // The DatePicker's month index is zero-based.
        picker.datePicker.updateDate(2024, 2, 20)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the date") { pay.paymentDate.isNotEmpty() }
        save.performClick()
        // The dialog closes and order 4 is fetched a third time.
        waitFor("the payment") { !pay.isShowing && server.requests.count { it == "GET /pos/api/v2/resource/purchase-order/4" } == 3 }
        // 193.20 minus the 100 paid leaves 93.20.
        assertEquals(93.2, bill(2).get("due_amount").asDouble, 0.001)
        val stored = server.store.all("purchase_order_payments").last()
        assertEquals(listOf("100.0", "Cheque"), listOf(stored.get("amount").asString, stored.getAsJsonObject("payment_method").get("name").asString))
        po.grnMenu(2, R.id.view_details)
        assertTrue("Total Due Amount: ₹93.20" in texts(dialog<GRNDetailsDialog>().window!!.decorView))
    }

    @Test
    fun `receive rows reused while scrolling show and limit their own item's quantity`() {
        // This is the stored item array of order 2 itself, so the receipt later writes into these
        // same objects.
        val lines = server.store.byId("purchase_orders", 2)!!.getAsJsonArray("items")
        (21..30).forEach { n -> lines.add(lines[0].asJsonObject.deepCopy().apply { addProperty("id", 100 + n); addProperty("item_name", "Extra $n"); addProperty("quantity_required", n.toDouble()) }) }
        val outstanding = listOf(20.0, 15.0) + (21..30).map { it.toDouble() }
        val po = openOrder(2)
        val receive = po.findViewById<Button>(R.id.receive)
        waitFor("the order") { receive.isShown }
        receive.performClick()
        val dialog = dialog<ReceiveOrdersDialog>()
        val list = dialog.findViewById<RecyclerView>(R.id.receive_order_recycler)
        waitFor("rows") { (list.adapter?.itemCount ?: 0) == 12 }
        // A 600 px tall list holds only a few rows, so scrolling must reuse row views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 600)
        // 40 scrolls of 150 px, 6000 px in all, go past the end of the list.
        repeat(40) { list.scrollBy(0, 150) }
        val shown = (0 until list.childCount).map { list.getChildAt(it) }.associateBy { list.getChildAdapterPosition(it) }
        // The last line is on screen and the first has scrolled away, so the visible rows were
        // rebound.
        assertTrue(shown.keys.toString(), 11 in shown && 0 !in shown)
        // Each reused row shows its own line's outstanding amount, formatted to two decimals.
        shown.forEach { (i, row) -> assertEquals("%.2f".format(outstanding[i]), row.findViewById<EditText>(R.id.qty).text.toString()) }
        shown.getValue(11).findViewById<EditText>(R.id.qty).setText("1")
        dialog.findViewById<Button>(R.id.received).performClick()
        waitFor("the receipt") { !dialog.isShowing }
        // Every other line is received in full, and the last line gets only the 1 entered.
        assertEquals(outstanding.dropLast(1) + 1.0, lines.map { it.asJsonObject.get("received_quantity").asDouble })
    }

    @Test
    fun `an order without GRNs or payments says so and stops refreshing, and a failed load says so`() {
        // Order 2 has neither GRNs nor payments.
        val po = openOrder(2)
        po.tab(1)
        val grns = po.findViewById<SwipeRefreshLayout>(R.id.grn_swiper)
        waitFor("no GRN") { po.findViewById<View>(R.id.no_grn).visibility == View.VISIBLE }
        grns.swipe()
        waitFor("the GRN reload") { !grns.isRefreshing }
        // From here, purchase order loads are answered with status 500.
        server.failing["GET /pos/api/v2/resource/purchase-order/"] = 500
        grns.swipe()
        // The failure also ends the spinner and hides the loading screen.
        waitFor("the GRN failure") { ShadowToast.getTextOfLatestToast() == "Failed to load purchase order" && !grns.isRefreshing && po.findViewById<View>(R.id.loading_screen).visibility == View.GONE }

        po.tab(2)
        val payments = po.findViewById<SwipeRefreshLayout>(R.id.payments_swiper)
        waitFor("no payments") { po.findViewById<View>(R.id.no_payments).visibility == View.VISIBLE }
        payments.swipe()
        waitFor("the payments reload") { !payments.isRefreshing }
        // Payment loads now fail the same way.
        server.failing["GET /pos/api/v2/resource/purchase-order-payment"] = 500
        payments.swipe()
        waitFor("the payments failure") { ShadowToast.getTextOfLatestToast() == "Something went wrong, please try later" && !payments.isRefreshing && po.findViewById<View>(R.id.loading_screen).visibility == View.GONE }
    }

    @Test
    fun `the payments tab lists the order's payments`() {
        val po = openOrder(1)
        po.tab(2)
        // Order 1 has exactly one payment row.
        val shown = texts(po.findViewById<RecyclerView>(R.id.payments_recycler).rows().single())
        assertTrue(shown.toString(), shown.containsAll(listOf("INR 945.00", "Bank Transfer")))
    }

    /** Picks `file` in UpdateInvoiceActivity's chooser. */
    private fun UpdateInvoiceActivity.choose(file: File) {
        findViewById<Button>(R.id.choose_file).performClick()
        val chooser = ShadowDialog.getLatestDialog()
        // Walks the chooser's view tree level by level, each level being the children of the
        // previous one, and stops at the first level with no children; the first ListView found is
        // the file list.
        val list = generateSequence(listOf(chooser.window!!.decorView)) { views -> views.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map { g.getChildAt(it) } }.orEmpty() }.ifEmpty { null } }
            .flatten().filterIsInstance<ListView>().first()
        // Throws if the file is not offered.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == file.name }
        list.performItemClick(null, position, position.toLong())
    }

    @Test
    fun `generating an invoice uploads its file, bills the GRN, and the file downloads`() {
        val po = openOrder(4)
        po.tab(1)
        // A GRN without a bill offers Generate Invoice.
        assertEquals("Generate Invoice", po.grnMenu(3, R.id.update_invoice).findItem(R.id.update_invoice).title)
        val invoice = next<UpdateInvoiceActivity>(po)
        val save = invoice.findViewById<Button>(R.id.save)
        save.performClick()
        // The invoice number is checked first, as a field error.
        assertEquals("Please enter the invoice number", invoice.findViewById<EditText>(R.id.invoice_no).error)
        invoice.findViewById<EditText>(R.id.invoice_no).setText("INV-9001")
        save.performClick()
        // The file is checked next, as a toast.
        assertEquals("Please choose a file", ShadowToast.getTextOfLatestToast())
        // The file sits at the storage root, so the chooser lists it.
        val file = File(downloads.parentFile, "inv-9001.pdf").apply { writeText("%PDF-1.4 invoice 9001") }
        invoice.choose(file)
        save.performClick()
        waitFor("the bill") { invoice.isFinishing }
        assertEquals("Invoice generated", ShadowToast.getTextOfLatestToast())
        val bill = bill(3)
        // The new bill's amount and due are both 96.6.
        assertEquals(listOf("INV-9001", 96.6, 96.6), listOf(bill.get("invoice_no").asString, bill.get("amount").asDouble, bill.get("due_amount").asDouble))

        // Leaving the GRN tab and returning reloads its list, so row 3 now reads Generated.
        po.tab(0)
        po.tab(1)
        assertTrue("Generated" in texts(po.findViewById<RecyclerView>(R.id.grn_recycler).row("#3")))
        po.grnMenu(3, R.id.view_details)
        download(dialog())
        waitFor("the new file") { ShadowToast.getTextOfLatestToast() == "File downloaded" }
        // The downloaded file is named after the last segment of file_url and holds the uploaded
        // text unchanged.
        assertEquals("%PDF-1.4 invoice 9001", File(downloads, bill.get("file_url").asString.substringAfterLast("/")).readText())
    }

    @Test
    fun `updating an invoice changes the bill's number and file`() {
        val po = openOrder(4)
        po.tab(1)
        assertEquals("Update Invoice", po.grnMenu(2, R.id.update_invoice).findItem(R.id.update_invoice).title)
        val invoice = next<UpdateInvoiceActivity>(po)
        val number = invoice.findViewById<EditText>(R.id.invoice_no)
        // The form opens with the bill's current number.
        assertEquals("INV-8120", number.text.toString())
        number.setText("INV-8120-R")
        invoice.choose(File(downloads.parentFile, "inv-8120-r.pdf").apply { writeText("%PDF-1.4 revised") })
        invoice.findViewById<Button>(R.id.save).performClick()
        waitFor("the update") { invoice.isFinishing }
        assertEquals("Invoice updated", ShadowToast.getTextOfLatestToast())
        val bill = bill(2)
        assertEquals("INV-8120-R", bill.get("invoice_no").asString)
        // Changing the number and file leaves the due amount at 193.2.
        assertEquals(193.2, bill.get("due_amount").asDouble, 0.001)
        val url = bill.get("file_url").asString
        assertTrue(url, url.contains("/purchase-order-bills/") && url.endsWith("inv-8120-r.pdf"))
    }
}

/** What a pull on a list does: its spinner turns and its listener is told. */
internal fun SwipeRefreshLayout.swipe() {
    // Sets the spinner, then reads the private mListener field by reflection and calls its
    // onRefresh directly; a test fails here if no listener was set.
    isRefreshing = true
    (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}
