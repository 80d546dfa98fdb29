/*
 * Drives the merchant app's Items screen end to end under Robolectric. Each test signs in, opens
 * the drawer's Item entry, switches to the Category or Tax tab, then acts through buttons, popups
 * and dialogs while the test server records and answers the calls. Assertions read both the screen
 * (adapter counts, row texts, toasts, field errors, visibilities) and the server's store.
 * `server.failing` makes chosen endpoints answer 500 until it is cleared. The private helpers act
 * on the latest popup or dialog Robolectric saw, so each step works on whatever the previous click
 * opened.
 */
package com.pridevan.merchant.items

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pridevan.merchant.Activity.CreateVariationActivity
import com.pridevan.merchant.Activity.ItemActivity
import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemFragment.Category_Fragment
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemFragment.ItemFragment
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemMenu
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemFragment.TaxFragment
import com.pridevan.merchant.Activity.VariationActivity
import com.pridevan.merchant.R
import com.pridevan.merchant.support.StandInTest
import com.pridevan.merchant.support.next
import com.pridevan.merchant.support.prefs
import com.pridevan.merchant.support.row
import com.pridevan.merchant.support.signIn
import com.pridevan.merchant.support.texts
import com.pridevan.merchant.support.waitFor
import merchantstub.bool
import merchantstub.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowPopupMenu

class CatalogueTest : StandInTest() {

    /**
     * Looked up afresh on each call because selecting another tab puts a different fragment in the
     * container; throws when no tab fragment is attached.
     */
    private fun HomeActivity.list() = tab()!!.view.findViewById<ListView>(R.id.listview)

    /** Opens the Item entry's tab at `index` and waits for its rows. */
    private fun HomeActivity.openTab(index: Int, rows: Int): ItemMenu = openItems().also {
        // getTabAt gives null for an index past the last tab, so the !! fails fast on a wrong
        // index.
        it.mTabLayout.getTabAt(index)!!.select()
        // Both conditions must hold, so `index` must name a non-Item tab and `rows` the size of
        // its first loaded page: 4 for the seeded categories, but 20 once 54 are stored.
        waitFor("the tab's rows") { tab() !is ItemFragment && list().adapter?.count == rows }
    }

    /**
     * Only the most recently shown popup is reachable, so a row or more-button click must come
     * right before each choose.
     */
    private fun popup(): PopupMenu = ShadowPopupMenu.getLatestPopupMenu()

    /**
     * Calls the popup's click listener directly with the item of that id, as a tap would, without
     * the popup being displayed.
     */
    private fun choose(action: Int) = popup().let { shadowOf(it).onMenuItemClickListener.onMenuItemClick(it.menu.findItem(action)) }

    private fun submitCategory(name: String?) {
        val form = dialog()
        // A null name leaves the field as the dialog opened it; an empty string instead clears a
        // prefilled name.
        if (name != null) form.findViewById<EditText>(R.id.name).setText(name)
        form.findViewById<Button>(R.id.submit).performClick()
    }

    /**
     * Covers the category tab against four seeded categories: listing, search, create, rename and
     * delete, each with its refusal path.
     */
    @Test
    fun `categories list with item counts and search, and are created, edited and deleted with their checks`() {
        val home = signIn()
        val fab = home.openTab(1, 4).mCreateItem
        assertTrue(home.tab() is Category_Fragment)
        // Row texts carry the item count after a colon; Beverages holds two items.
        assertTrue(": 2" in texts(home.list().row("Beverages")))
        // "dai" filters to one row, and closing the search must bring all four back.
        home.search("dai")
        waitFor("the search") { home.list().adapter?.count == 1 }
        home.searchView.closeSearch()
        waitFor("the full list") { home.list().adapter?.count == 4 }

        fab.performClick()
        // A missing name is refused in the dialog itself, before any request.
        submitCategory(null)
        assertEquals("Category name is required", dialog().findViewById<EditText>(R.id.name).error)
        submitCategory("snacks")
        // The server refuses "snacks" with a 400, and its message shows as a toast.
        waitFor("the 400 toast") { toast() == "No discount found" }
        fab.performClick()
        submitCategory("Frozen")
        // The new category appears only after the list reloads, hence waiting for the toast and a
        // fifth row together.
        waitFor("the new row") { toast() == "Created successfully" && home.list().adapter?.count == 5 }

        home.list().row("Frozen").performClick()
        choose(R.id.edit)
        // The edit dialog is prefilled asynchronously, so the test waits before clearing the name.
        waitFor("the prefill") { dialog().findViewById<EditText>(R.id.name).text.toString() == "Frozen" }
        submitCategory("")
        assertEquals("Category name is required", dialog().findViewById<EditText>(R.id.name).error)
        submitCategory("Frozen Foods")
        // runCatching turns a failed row lookup into false, so the wait polls until the renamed
        // row exists.
        waitFor("the renamed row") { toast() == "Updated successfully" && runCatching { home.list().row("Frozen Foods") }.isSuccess }

        home.list().row("Frozen Foods").performClick()
        choose(R.id.delete)
        assertEquals("Are you sure you want to delete?", dialog().findViewById<TextView>(R.id.prompt_message).text.toString())
        dialog().findViewById<View>(R.id.yes).performClick()
        waitFor("the reload") { toast() == "Deleted successfully" && home.list().adapter?.count == 4 }

        // Removes stored category 4 while the list still shows its rows; the delete of Household
        // that follows is expected to be refused with "No category found".
        server.store.remove("categories", 4)
        home.list().row("Household").performClick()
        choose(R.id.delete)
        dialog().findViewById<View>(R.id.yes).performClick()
        waitFor("the 400 toast") { toast() == "No category found" }
    }

    /**
     * Covers the tax tab against three seeded taxes, checked both on screen and in the stored
     * records.
     */
    @Test
    fun `taxes list rate, type and state, and are created, edited, disabled and enabled`() {
        val home = signIn()
        val menu = home.openTab(2, 3)
        assertTrue(home.tab() is TaxFragment)
        val gst = texts(home.list().row("GST 5%")).joinToString(" ")
        assertTrue(gst, "5.00" in gst && "Add Tax to Item Price" in gst)

        menu.mCreateItem.performClick()
        val form = dialog()
        form.findViewById<Button>(R.id.discount_submit).performClick()
        // An empty form sets both field errors in one submit.
        assertEquals(listOf("Enter name", "Enter rate"), listOf(R.id.discount_name, R.id.discount_rate).map { form.findViewById<EditText>(it).error })
        form.findViewById<EditText>(R.id.discount_name).setText("VAT")
        form.findViewById<EditText>(R.id.discount_rate).setText("4")
        form.findViewById<Button>(R.id.discount_submit).performClick()
        waitFor("the new row") { toast() == "Created successfully" && home.list().adapter?.count == 4 }
        // A rate typed as "4" is stored as "4.00", and with no type picked the tax is stored as
        // inclusive, shown as "Include Tax in Item Price".
        assertEquals(listOf("4.00", "inclusive"), server.store.all("taxes").last().let { listOf(it.str("rate"), it.str("inclusionType")) })
        assertTrue("Include Tax in Item Price" in texts(home.list().row("VAT")).joinToString(" "))

        // Tax rows open their popup from the row's more button rather than from a row click.
        home.list().row("VAT").findViewById<View>(R.id.more).performClick()
        choose(R.id.edit)
        val edit = dialog()
        waitFor("the prefill") { edit.findViewById<EditText>(R.id.discount_rate).text.toString() == "4.00" }
        edit.findViewById<EditText>(R.id.discount_rate).setText("4.5")
        edit.findViewById<Button>(R.id.discount_submit).performClick()
        waitFor("the update") { toast() == "Updated successfully" }
        // The edit changes the rate to "4.50" and keeps the stored inclusion type.
        assertEquals(listOf("4.50", "inclusive"), server.store.byId("taxes", 4)!!.let { listOf(it.str("rate"), it.str("inclusionType")) })

        waitFor("the reload") { home.list().adapter?.count == 4 }
        home.list().row("GST 5%").findViewById<View>(R.id.more).performClick()
        // For an active tax the delete action disables it, as the prompt and the stored isActive
        // flag confirm.
        choose(R.id.delete)
        assertEquals("Are you sure you want to disable?", dialog().findViewById<TextView>(R.id.prompt_message).text.toString())
        dialog().findViewById<View>(R.id.yes).performClick()
        waitFor("the disable") { toast() == "Disabled successfully" }
        assertFalse(server.store.byId("taxes", 1)!!.bool("isActive"))

        waitFor("the reload") { home.list().adapter?.count == 4 }
        home.list().row("Cess 1%").findViewById<View>(R.id.more).performClick()
        // Cess 1% is offered enable, and confirming sets its stored isActive to true.
        choose(R.id.enable)
        assertEquals("Are you sure you want to enable?", dialog().findViewById<TextView>(R.id.prompt_message).text.toString())
        dialog().findViewById<View>(R.id.yes).performClick()
        waitFor("the enable") { server.store.byId("taxes", 3)!!.bool("isActive") }
    }

    @Test
    fun `categories retry a failed page, page on with the search text from its first page, and hide their progress on failures`() {
        // Odd n give "Spice n" and even n "Herb n", 25 of each, beside the four seeded categories:
        // 54 rows paged by 20.
        for (n in 1..50) server.store.insert("categories", JsonObject().apply { addProperty("merchant_id", 1); addProperty("name", if (n % 2 == 1) "Spice $n" else "Herb $n") })
        val home = signIn()
        val menu = home.openTab(1, 20)
        server.failing["POST /api/v1/category"] = 500
        menu.mCreateItem.performClick()
        submitCategory("Nuts")
        // With the POST failing, the test waits only for the dialog's progress view to be hidden
        // again, then dismisses the dialog itself.
        waitFor("the refused category") { dialog().findViewById<View>(R.id.submit_progres).visibility == View.GONE }
        dialog().dismiss()

        server.failing["GET /api/v1/merchant/categories"] = 500
        home.list().scrollToEnd()
        waitFor("the failed page") { toast() == "Some thing went wrong, Please try later." }
        server.failing.clear()
        // After failures are cleared, scrolling again must fetch page 2, so the failed page is
        // retried and the list reaches 40.
        home.list().scrollToEnd()
        waitFor("page 2") { home.list().adapter?.count == 40 }
        // "spice" matches 25 categories: 20 on the first page, and page 2 must carry the same
        // search text to add the last 5, which the name check over all 25 rows confirms.
        home.search("spice")
        waitFor("the search") { home.list().adapter?.count == 20 }
        home.list().scrollToEnd()
        waitFor("the search's page 2") { home.list().adapter?.count == 25 }
        assertTrue((0 until 25).all { (home.list().adapter.getItem(it) as JSONObject).getString("name").startsWith("Spice") })

        home.list().row("Spice 1").performClick()
        choose(R.id.delete)
        // Lays the list out 600 px high so the later drag has rows to move.
        home.list().onScreen()
        server.failing["GET /api/v1/merchant/categories"] = 500
        dialog().findViewById<View>(R.id.yes).performClick()
        // toasted checks that the delete's success toast was shown at some point, while the latest
        // toast must be the failed reload's.
        waitFor("the failed reload") { toasted("Deleted successfully") && toast() == "Some thing went wrong, Please try later." }
        assertEquals(View.GONE, (home.tab() as Category_Fragment).mSearchProgressLayout.visibility)
        // Dragging the list after the failed reload must not throw.
        home.list().dragUp()
    }

    @Test
    fun `taxes retry a failed page, page on after a reload, survive a failed reload and refuse a rate that is not a number`() {
        // Each inserted tax is active and additive at "1.00"; with the three seeded ones that
        // makes 48 rows paged by 20.
        for (n in 1..45) server.store.insert("taxes", JsonObject().apply {
            addProperty("merchant_id", 1); addProperty("name", "Tax $n"); addProperty("rate", "1.00"); addProperty("inclusionType", "additive"); addProperty("isActive", true)
        })
        val home = signIn()
        val menu = home.openTab(2, 20)
        server.failing["GET /api/v1/merchant/taxes"] = 500
        home.list().scrollToEnd()
        waitFor("the failed page") { toast() == "Some thing went wrong, Please try later." }
        server.failing.clear()
        home.list().scrollToEnd()
        waitFor("page 2") { home.list().adapter?.count == 40 }
        home.list().row("GST 5%").findViewById<View>(R.id.more).performClick()
        choose(R.id.delete)
        dialog().findViewById<View>(R.id.yes).performClick()
        // The disable reloads from the first page, dropping the list back to 20 rows.
        waitFor("the reload") { toast() == "Disabled successfully" && home.list().adapter?.count == 20 }
        home.list().scrollToEnd()
        // Scrolling after that reload must load page 2 again, reaching 40, so paging restarts with
        // the reload.
        waitFor("page 2 again") { home.list().adapter?.count == 40 }

        menu.mCreateItem.performClick()
        dialog().findViewById<EditText>(R.id.discount_name).setText("VAT")
        // "." is not a number, and both the create and the edit dialogs must refuse it with the
        // rate error.
        dialog().findViewById<EditText>(R.id.discount_rate).setText(".")
        dialog().findViewById<Button>(R.id.discount_submit).performClick()
        assertEquals("Enter rate", dialog().findViewById<EditText>(R.id.discount_rate).error)
        home.list().row("GST 12%").findViewById<View>(R.id.more).performClick()
        choose(R.id.edit)
        waitFor("the prefill") { dialog().findViewById<EditText>(R.id.discount_rate).text.toString() == "12.00" }
        dialog().findViewById<EditText>(R.id.discount_rate).setText(".")
        dialog().findViewById<Button>(R.id.discount_submit).performClick()
        assertEquals("Enter rate", dialog().findViewById<EditText>(R.id.discount_rate).error)

        home.list().row("Cess 1%").findViewById<View>(R.id.more).performClick()
        choose(R.id.enable)
        home.list().onScreen()
        // The reload after confirming enable fails, and the progress view must still end hidden.
        server.failing["GET /api/v1/merchant/taxes"] = 500
        dialog().findViewById<View>(R.id.yes).performClick()
        waitFor("the failed reload") { toast() == "Some thing went wrong, Please try later." }
        assertEquals(View.GONE, (home.tab() as TaxFragment).mSearchProgressLayout.visibility)
        home.list().dragUp()
    }

    @Test
    fun `a user sees the add button, row actions and item menu entries only as the stored policy allows`() {
        // User 2 may only read items and taxes, and read and update categories.
        server.store.byId("users", 2)!!.add("policy",
            JsonParser.parseString("""{"item": ["read"], "item-categories": ["read", "update"], "item-taxes": ["read"]}"""))
        val home = signIn("clerk@example.com")
        assertEquals(View.GONE, home.openItems().mCreateItem.visibility)
        val menu = home.openTab(1, 4)
        assertEquals(View.GONE, menu.mCreateItem.visibility)
        home.list().row("Dairy").performClick()
        // Update without delete shows edit and hides delete in a category's popup.
        assertEquals(listOf(true, false), listOf(R.id.edit, R.id.delete).map { popup().menu.findItem(it).isVisible })
        menu.mTabLayout.getTabAt(2)!!.select()
        waitFor("the taxes") { home.tab() is TaxFragment && home.list().adapter?.count == 3 }
        assertEquals(View.GONE, menu.mCreateItem.visibility)
        // Read-only taxes hide each row's more button, so no tax action can be chosen.
        assertEquals(View.GONE, home.list().row("GST 5%").findViewById<View>(R.id.more).visibility)

        // VariationActivity takes the item to show from the "id" preferences, here item 1.
        prefs("id").edit().putInt("id", 1).putString("name", "Masala Chai").commit()
        val item = Robolectric.buildActivity(VariationActivity::class.java).setup().get()
        val options = RoboMenu(item).also { item.onCreateOptionsMenu(it) }
        // With items only readable, the item's edit and delete options are hidden, as is the
        // add-variation button.
        assertEquals(listOf(false, false), listOf(R.id.item_edit, R.id.item_delete).map { options.findItem(it).isVisible })
        assertEquals(View.GONE, item.findViewById<View>(R.id.variation_item_add_item).visibility)
    }

    /**
     * Starts ItemActivity by an explicit intent and checks its list, search, barcode scan and
     * create paths against five stored items.
     */
    @Test
    fun `the older item screen lists, searches, scans and creates when started by its intent`() {
        val home = signIn()
        // Storage and camera are granted up front, so later starts proceed without asking.
        home.grantStorage()
        shadowOf(home.application).grantPermissions(Manifest.permission.CAMERA)
        fun start() = Robolectric.buildActivity(ItemActivity::class.java, Intent(home, ItemActivity::class.java)).setup().get()
        val screen = start()
        val list = screen.findViewById<ListView>(R.id.search_by_name_listview)
        waitFor("items") { list.adapter?.count == 5 }
        screen.findViewById<EditText>(R.id.search_filter_text).setText("paneer")
        waitFor("the search") { list.adapter?.count == 1 && texts(list.row("Paneer")).isNotEmpty() }

        screen.findViewById<View>(R.id.search_by_name_fab).performClick()
        dialog().findViewById<View>(R.id.scan_text).performClick()
        // Returns the scanner's result with code "PNR-200" in CODE_128.
        screen.answer(Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "PNR-200").putExtra("SCAN_RESULT_FORMAT", "CODE_128"))
        next<VariationActivity>(screen)
        // The scanned code opens VariationActivity for item 4, stored as the "id" preference.
        assertEquals(4, prefs("id").getInt("id", 0))

        // A second ItemActivity checks the dialog's add choice, which must start
        // CreateVariationActivity.
        val again = start()
        again.findViewById<View>(R.id.search_by_name_fab).performClick()
        dialog().findViewById<View>(R.id.add_text).performClick()
        next<CreateVariationActivity>(again)
    }
}
