package com.pridevan.merchant.purchase

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Dialogs.CreatePurchaseOrderDialog
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Dialogs.GenericDialog
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.PurchaseOrderFragment
import com.pridevan.merchant.R
import com.pridevan.merchant.support.texts
import com.pridevan.merchant.support.waitFor
import com.weiwangcn.betterspinner.library.BetterSpinner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

/** Opens Orders from the drawer and waits for the first page. */
fun HomeActivity.openOrders(): PurchaseOrderFragment {
    mNavView.menu.performIdentifierAction(R.id.nav_orders, 0)
    waitFor("the orders screen") { fragmentManager.findFragmentById(R.id.frame) is PurchaseOrderFragment }
    val list = findViewById<RecyclerView>(R.id.purchase_order_recycler)
    waitFor("the first page") { (list.adapter?.itemCount ?: 0) > 0 }
    return fragmentManager.findFragmentById(R.id.frame) as PurchaseOrderFragment
}

/** Lays the list out tall enough for every row and returns the rows' texts. */
fun RecyclerView.rows(): List<List<String>> {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20000)
    return (0 until childCount).map { texts(getChildAt(it)) }
}

/** The PO numbers the orders list shows, in order. */
fun RecyclerView.codes(): List<String> = rows().indices.map { getChildAt(it).findViewById<TextView>(R.id.po_number).text.toString() }

fun RecyclerView.tap(text: String) {
    val i = rows().indexOfFirst { text in it }
    check(i >= 0) { "no row '$text' in ${rows()}" }
    getChildAt(i).performClick()
}

inline fun <reified T : Dialog> latest(): T = ShadowDialog.getLatestDialog() as T

/** Picks `text` in the picker dialog (vendors, locations, items) now on top. */
fun pick(text: String) {
    val dialog = latest<GenericDialog>()
    val list = dialog.findViewById<RecyclerView>(R.id.recycler)
    waitFor("the picker's rows") { (list.adapter?.itemCount ?: 0) > 0 }
    list.tap(text)
}

/** Sets the date (and then the time, when a time picker follows) of the picker now on top. */
fun pickDate(year: Int, month: Int, day: Int, hour: Int? = null, minute: Int = 0) {
    latest<DatePickerDialog>().apply { updateDate(year, month - 1, day) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    if (hour != null) latest<TimePickerDialog>().apply { updateTime(hour, minute) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Chooses an entry of a drop-down (BetterSpinner) as a tap on it would. */
fun AutoCompleteTextView.choose(entry: String) {
    val index = (0 until adapter.count).first { adapter.getItem(it).toString() == entry }
    setText(entry, false)
    onItemClickListener?.onItemClick(null, null, index, index.toLong())
}

fun toast(): String? = ShadowToast.getTextOfLatestToast()

/** Opens the create dialog from the list's FAB and fills vendor, ship-to location and delivery date. */
fun HomeActivity.newOrder(fill: Boolean = true): CreatePurchaseOrderDialog {
    findViewById<View>(R.id.create_purchase_order).performClick()
    val create = latest<CreatePurchaseOrderDialog>()
    if (fill) create.apply {
        findViewById<EditText>(R.id.vendor_select).performClick()
        pick("Fresh Farms Traders")
        findViewById<EditText>(R.id.ship_to_select).performClick()
        pick("MG Road")
        findViewById<EditText>(R.id.expected_delivery_select).performClick()
        pickDate(2024, 4, 15)
    }
    return create
}

/** Opens the add-item modal and picks the item, waiting for its taxes to be listed. */
fun CreatePurchaseOrderDialog.itemModal(item: String): Dialog {
    // The last modal's dismissal, which re-arms the button, is delivered on the main looper.
    shadowOf(Looper.getMainLooper()).idle()
    findViewById<Button>(R.id.add_items).performClick()
    val modal = latest<Dialog>()
    val taxes = modal.findViewById<ListView>(R.id.list_purchase_order_tax)
    waitFor("the tax list") { taxes.adapter != null }
    val before = taxes.adapter
    modal.findViewById<EditText>(R.id.purchase_order_item).performClick()
    pick(item)
    waitFor("the item's taxes") { taxes.adapter !== before }
    return modal
}

/** Fills the add-item modal and taps its button. */
fun Dialog.fillLine(qty: String, discount: String = "", type: String = "", buying: String? = null) {
    findViewById<EditText>(R.id.purchase_order_quantity).setText(qty)
    buying?.let { findViewById<EditText>(R.id.purchase_order_buying_price).setText(it) }
    findViewById<EditText>(R.id.purchase_order_discount_value).setText(discount)
    findViewById<BetterSpinner>(R.id.purchase_order_discount_type).setText(type)
    findViewById<Button>(R.id.button_purchase_order_add_item).performClick()
}

fun CreatePurchaseOrderDialog.addLine(item: String, qty: String, discount: String = "", type: String = "") =
    itemModal(item).fillLine(qty, discount, type)

/** The create dialog's lines as quantity, buying price, discount, tax and amount. */
fun CreatePurchaseOrderDialog.lines(): List<List<String>> {
    val list = findViewById<RecyclerView>(R.id.purchase_order_items_recycler)
    list.rows()
    return (0 until list.childCount).map { i ->
        listOf(R.id.ordered_qty, R.id.buying_price, R.id.discount, R.id.tax, R.id.amount).map { list.getChildAt(i).findViewById<TextView>(it).text.toString() }
    }
}

/** Taps a line of the create dialog and chooses Edit or Delete in its popup menu. */
fun CreatePurchaseOrderDialog.lineMenu(index: Int, choice: Int) {
    // As in itemModal: the last modal's dismissal, which re-arms editing, is delivered on the main looper.
    shadowOf(Looper.getMainLooper()).idle()
    val list = findViewById<RecyclerView>(R.id.purchase_order_items_recycler)
    list.rows()
    list.getChildAt(index).performClick()
    val popup = ShadowPopupMenu.getLatestPopupMenu()
    shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(choice))
}
