package com.pridevan.merchant.documents

import android.app.Fragment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.ListPopupWindow
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents.DocumentFragment
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents.FilesFragment
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents.FoldersFragment
import com.pridevan.merchant.R
import com.pridevan.merchant.support.texts
import com.pridevan.merchant.support.waitFor
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

fun HomeActivity.screen(): Fragment? = fragmentManager.findFragmentById(R.id.frame)

inline fun <reified T : Fragment> HomeActivity.waitScreen(): T {
    waitFor(T::class.java.simpleName) { screen() is T && screen()!!.view != null }
    return screen() as T
}

/** Lays the list out and returns the texts of its rows. */
fun RecyclerView.rows(): List<List<String>> {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 6000)
    return (0 until childCount).map { texts(getChildAt(it)) }
}

/** Lays the list out and returns its row showing `text`. */
fun RecyclerView.row(text: String): View {
    val rows = rows()
    return (0 until childCount).map { getChildAt(it) }.firstOrNull { text in texts(it) }
        ?: throw AssertionError("no row '$text' in $rows")
}

/** Waits until the list, once laid out, has a row showing `text`. */
fun RecyclerView.waitRow(text: String): View {
    waitFor("row '$text'") { rows().any { text in it } }
    return row(text)
}

/** Picks an item of a drop-down field as a user does: open it, tap the item in its pop-up list. */
fun AutoCompleteTextView.pick(item: String) {
    performClick()
    val popup = AutoCompleteTextView::class.java.getDeclaredField("mPopup").apply { isAccessible = true }.get(this) as ListPopupWindow
    val list = popup.listView!!
    val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == item }
    list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
}

/** Runs what the main looper has due, as after a tap (dialog buttons deliver their clicks through it). */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Like waitFor, but lets the clock run on (250 ms a turn) for work posted with a delay. */
fun waitWithClock(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        Thread.sleep(20)
    }
}

/** Taps the toolbar's back arrow. */
fun Toolbar.back() = (0 until childCount).map { getChildAt(it) }.first { it is ImageButton }.performClick()

fun toasted(text: String) = ShadowToast.showedToast(text)

fun <T : View> View.all(type: Class<T>): List<T> = (if (type.isInstance(this)) listOf(type.cast(this)) else emptyList()) +
    ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all(type) } } ?: emptyList())

/** Drawer → Documents, with the folder grid loaded. */
fun HomeActivity.openFolders(): FoldersFragment {
    mNavView.menu.performIdentifierAction(R.id.nav_documents, 0)
    val folders = waitScreen<FoldersFragment>()
    folders.mRecyclerView.waitRow("Invoices")
    return folders
}

/** Folder grid → the folder's documents. */
fun HomeActivity.openFolder(name: String): DocumentFragment {
    openFolders().mRecyclerView.row(name).findViewById<View>(R.id.folder_click).performClick()
    return waitScreen()
}

/** Folder → document → its files, loaded. */
fun HomeActivity.openFiles(folder: String, document: String): FilesFragment {
    openFolder(folder).mRecyclerView.waitRow(document).findViewById<View>(R.id.document_view).performClick()
    val files = waitScreen<FilesFragment>()
    waitFor("the files") { files.mProgressLayout.visibility == View.GONE }
    return files
}

/** Lays the list out 200 px tall and returns the position of its first row on screen. */
fun RecyclerView.firstShown(): Int {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 200)
    return (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
}

/**
 * Pages a two-page list of `rows` rows as a user does: to the end, a little up and down again while
 * page 2 loads, and to the end once more when it has come. Checks that page 2 was asked for once
 * (`requests` counts the list's requests), that the list kept its place, and that nothing was asked
 * for after the last page. `loading` tells that a page is on its way.
 */
fun RecyclerView.pageThrough(rows: Int, requests: () -> Int, loading: () -> Boolean) {
    val before = requests()
    fun scrollToEnd() {
        firstShown()
        scrollBy(0, 100_000)
        scrollBy(0, -50)
        scrollBy(0, 50)
    }
    scrollToEnd()
    waitFor("page 2") { !loading() && adapter!!.itemCount >= rows }
    assertTrue("the list went back to its top", firstShown() > 0)
    scrollToEnd()
    waitFor("the list") { !loading() }
    assertEquals(before + 1, requests())
    assertEquals(rows, adapter!!.itemCount)
}
