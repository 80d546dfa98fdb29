package com.pridevan.merchant.purchase

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.AutoCompleteTextView
import androidx.recyclerview.widget.RecyclerView
import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Dialogs.GenericDialog
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.PurchaseOrderFragment
import com.pridevan.merchant.R
import com.pridevan.merchant.support.texts
import com.pridevan.merchant.support.waitFor
import org.robolectric.shadows.ShadowDialog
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

/** The first text of each row (the PO number on the orders list). */
fun RecyclerView.firsts(): List<String> = rows().map { it.first() }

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
    if (hour != null) latest<TimePickerDialog>().apply { updateTime(hour, minute) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
}

/** Chooses an entry of a drop-down (BetterSpinner) as a tap on it would. */
fun AutoCompleteTextView.choose(entry: String) {
    performClick()
    listSelection = (0 until adapter.count).first { adapter.getItem(it).toString() == entry }
    performCompletion()
}

fun toast(): String? = ShadowToast.getTextOfLatestToast()
