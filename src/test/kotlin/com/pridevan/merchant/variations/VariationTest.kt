/*
 * Covers the variation screens against the test server from the base class. It tests creating a
 * variation with stock and taxes, editing variation and inventory, stocking an unpriced variation,
 * stock adjustment and deletion. It also covers failures on several screens, the item search and
 * category picker lists, and CheckBoxAdapter keeping its ticks. Results are read from server.store
 * for saved records and from server.requests for calls made. server.failing maps a method and path
 * to an error status; it is set before the action that should fail. The ListView helpers fake
 * layout passes and an idle scroll so the lists' scroll handlers run.
 */
package com.pridevan.merchant.variations

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.text.InputFilter
import android.view.View
import android.widget.AbsListView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.JsonObject
import com.pridevan.merchant.Activity.CreateVariationActivity
import com.pridevan.merchant.Activity.InventoryActivity
import com.pridevan.merchant.Activity.ItemActivity
import com.pridevan.merchant.Activity.UpdateInventoryActivity
import com.pridevan.merchant.Activity.VariationActivity
import com.pridevan.merchant.Adapter.CheckBoxAdapter
import com.pridevan.merchant.Adapter.Interface.CheckBoxInterface
import com.pridevan.merchant.R
import com.pridevan.merchant.items.MediaStoreProvider
import com.pridevan.merchant.items.answer
import com.pridevan.merchant.items.dialog
import com.pridevan.merchant.items.grantStorage
import com.pridevan.merchant.items.toast
import com.pridevan.merchant.purchase.choose
import com.pridevan.merchant.support.StandInTest
import com.pridevan.merchant.support.next
import com.pridevan.merchant.support.prefs
import com.pridevan.merchant.support.row
import com.pridevan.merchant.support.signIn
import com.pridevan.merchant.support.texts
import com.pridevan.merchant.support.waitFor
import com.weiwangcn.betterspinner.library.BetterSpinner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class VariationTest : StandInTest() {

    /**
     * Finds the inventory record for a variation at a location, location 1 by default; it returns
     * null when none matches, which the delete test relies on.
     */
    private fun inventory(variationId: Long, locationId: Long = 1) = server.store.all("inventories")
        .firstOrNull { it.get("variationId").asLong == variationId && it.get("locationId").asLong == locationId }

    /**
     * Request strings start with their method, so this keeps every call that is not a GET.
     */
    private fun writes() = server.requests.filter { !it.startsWith("GET") }

    private fun VariationActivity.rowTexts(variation: String) = texts(mVariationItemListView.row(variation))

    /** Runs the 500 ms delayed tax load and waits until the tax rows are listed. */
    private fun UpdateInventoryActivity.taxesListed() {
        // Idling 600 ms goes past the 500 ms delay, so the posted tax load runs before the adapter
        // is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        waitFor("the taxes") { (mTaxList.adapter?.count ?: 0) > 0 }
    }

    /**
     * The failure toast text exactly as the screens show it, spelling included.
     */
    private val failed = "Some thing went wrong, Please try after sometime..."

    private fun ListView.layOut() {
        // Fixed bounds of 1080 by 4000 pixels give the rows positions that the scroll and
        // end-of-list checks can use.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
    }

    /** A layout pass that moves the list without measuring it again, as a view shown above it does. */
    private fun ListView.shifted() = layout(0, 1, 1080, 4001)

    /** Lays the list out and stops scrolling with its last row on screen. */
    private fun ListView.toEnd() {
        layOut()
        // Calling the registered scroll listener with SCROLL_STATE_IDLE after layout is what
        // starts the next page's load.
        shadowOf(this).onScrollListener.onScrollStateChanged(this, AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
    }

    @Test
    fun `a new variation with stock is created, scanned barcode included, after the required-field and duplicate SKU checks`() {
        signIn()
        val variations = openVariations()
        variations.findViewById<FloatingActionButton>(R.id.variation_item_add_item).performClick()
        val form = next<InventoryActivity>(variations)
        val submit = form.mVariationItemSubmit
        // Requests made while the form opened are dropped, so writes shows only what submitting
        // sends.
        server.requests.clear()

        // An empty submit flags all five required fields at once.
        submit.performClick()
        assertEquals("Enter name", form.mVariationItemCreateName.error)
        assertEquals("Enter SKU", form.mVariationItemSku.error)
        assertEquals("Enter price", form.mVariationItemPrice.error)
        assertEquals("Enter stock", form.mVariationItemStock.error)
        assertEquals("Enter buying price", form.mVariationItemBuyPrice.error)

        form.mVariationItemCreateName.setText("1 kg")
        form.mVariationItemSku.setText("CHAI-500")
        form.mVariationItemPrice.setText("420")
        form.mVariationItemBuyPrice.setText("300")
        submit.performClick()
        assertEquals("Enter stock", form.mVariationItemStock.error)
        // With only stock missing, the form is still refused and nothing is sent.
        assertEquals(emptyList<String>(), writes())

        form.findViewById<ImageButton>(R.id.variation_create_item_barcode_scan).performClick()
        scan(form, "8901234500097")
        assertEquals("8901234500097", form.mVariationItemBarcode.text.toString())

        form.mVariationItemStock.setText("15")
        // Both quantity fields' filters replace a typed decimal point with an empty string, which
        // rejects it.
        assertEquals(listOf("", ""), listOf(form.mVariationItemStock, form.mVariationItemStockAlert).map { (it.keyListener as InputFilter).filter(".", 0, 1, it.text, 0, 0)?.toString() })
        waitFor("the taxes") { (form.mTaxList.adapter?.count ?: 0) > 0 }
        assertEquals(listOf("GST 5%", "GST 12%"), (0 until form.mTaxList.adapter.count).map { texts(form.mTaxList.adapter.getView(it, null, form.mTaxList)).single() })
        form.mTaxList.row("GST 12%").findViewById<CheckBox>(R.id.checkbox_id).performClick()
        // A row built again (scrolled off and back) keeps its tick.
        assertTrue(form.mTaxList.adapter.getView(1, null, form.mTaxList).findViewById<CheckBox>(R.id.checkbox_id).isChecked)
        // The first SKU, CHAI-500, is already taken on the server, so one POST is made and its
        // message comes back as a toast.
        submit.performClick()
        waitFor("the duplicate SKU message") { ShadowToast.getTextOfLatestToast() == "The sku has already been taken." }
        assertEquals(listOf("POST /api/v1/variation"), writes())

        form.mVariationItemSku.setText("CHAI-1000")
        // A free SKU succeeds and the form hands over to a new variation list.
        submit.performClick()
        val list = next<VariationActivity>(form)
        val created = server.store.all("variations").single { it.get("sku").asString == "CHAI-1000" }
        assertEquals("8901234500097", created.get("barcode").asString)
        val stock = inventory(created.get("id").asLong)!!
        assertEquals(15.0, stock.get("quantityAvailable").asDouble, 0.0)
        // Stock 15 and the single ticked tax, id 2, are saved on the new variation's inventory
        // record at location 1.
        assertEquals("[2]", stock.get("taxIds").toString())
        assertTrue("GET /item/sse-devices" in server.requests)
        // The list had two rows and must now show three, the new one with its SKU, barcode and
        // stock.
        waitFor("the new row") { (list.mVariationItemListView.adapter?.count ?: 0) == 3 }
        assertTrue(list.rowTexts("1 kg").containsAll(listOf("CHAI-1000", "8901234500097", "15.0")))
    }

    @Test
    fun `edit prefills variation, inventory and taxes and saves both`() {
        signIn()
        val variations = openVariations()
        variations.pick("250 g", R.id.edit)
        val form = next<UpdateInventoryActivity>(variations)
        // The inventory loads asynchronously; its price of 120.0 appearing marks the load as done.
        waitFor("the inventory") { form.mVariationItemPrice.text.toString() == "120.0" }
        assertEquals(listOf("250 g", "CHAI-250", "8901234500011", "90.0", "5"),
            listOf(form.mVariationItemCreateName, form.mVariationItemSku, form.mVariationItemBarcode, form.mVariationItemBuyPrice, form.mVariationItemStockAlert).map { it.text.toString() })
        form.taxesListed()
        assertTrue(form.mTaxList.row("GST 5%").findViewById<CheckBox>(R.id.checkbox_id).isChecked)
        form.mVariationItemCreateName.setText("250 g pouch")
        form.mVariationItemPrice.setText("125")
        form.mVariationItemSubmit.performClick()
        val list = next<VariationActivity>(form)
        waitFor("the list") { (list.mVariationItemListView.adapter?.count ?: 0) > 0 }
        assertTrue(list.rowTexts("250 g pouch").any { it.endsWith("125.0") })
        // Taxes stay [1] and the quantity stays 40, since only the name and price were changed.
        assertEquals("[1]", inventory(1)!!.get("taxIds").toString())
        assertEquals(40.0, inventory(1)!!.get("quantityAvailable").asDouble, 0.0)
    }

    @Test
    fun `without item create name, SKU and barcode are read-only and only the inventory is saved`() {
        signIn()
        // Item rights stored as read only take away create rights for this run.
        prefs("item").edit().putString("items", "[\"read\"]").commit()
        val variations = openVariations()
        variations.pick("500 g", R.id.edit)
        val form = next<UpdateInventoryActivity>(variations)
        waitFor("the inventory") { form.mVariationItemPrice.text.toString() == "230.0" }
        assertFalse(form.mVariationItemCreateName.isEnabled || form.mVariationItemSku.isEnabled || form.mVariationItemBarcode.isEnabled)
        form.taxesListed()
        form.mVariationItemBuyPrice.setText("175")
        server.requests.clear()
        form.mVariationItemSubmit.performClick()
        next<VariationActivity>(form)
        // Only the inventory PATCH is sent; inventory 3 is the record of variation 2 at location
        // 1, as the buying price check below shows.
        assertEquals(listOf("PATCH /api/v1/inventory/3"), writes())
        assertEquals(175.0, inventory(2)!!.get("buyingPrice").asDouble, 0.0)
    }

    @Test
    fun `an unpriced variation is stocked at this location from its add entry`() {
        signIn()
        val variations = openVariations(5, "Dish Soap")
        // An unpriced variation hides its selling field in its row.
        assertEquals(View.GONE, variations.mVariationItemListView.row("500 ml").findViewById<View>(R.id.selling_field).visibility)
        variations.pick("500 ml", R.id.add)
        val form = next<UpdateInventoryActivity>(variations)
        // Coming from the add entry, the update form shows the stock field.
        assertEquals(View.VISIBLE, form.mVariationItemStock.visibility)
        waitFor("the variation") { form.mVariationItemSku.text.toString() == "SOAP-500" }
        form.taxesListed()
        form.mVariationItemPrice.setText("99")
        form.mVariationItemBuyPrice.setText("70")
        form.mVariationItemStock.setText("10")
        form.mVariationItemSubmit.performClick()
        val list = next<VariationActivity>(form)
        waitFor("the list") { (list.mVariationItemListView.adapter?.count ?: 0) > 0 }
        assertTrue(list.rowTexts("500 ml").let { row -> "10.0" in row && row.any { it.endsWith(" 99.0") } })
        assertEquals(99.0, inventory(6)!!.get("price").asDouble, 0.0)
        // The price and stock of 10 land at location 1, while the record at location 2 still holds
        // 8.
        assertEquals(8.0, inventory(6, 2)!!.get("quantityAvailable").asDouble, 0.0)
    }

    @Test
    fun `a recount moves stock by the signed quantity and damage lowers it, within the quantity field's limits`() {
        signIn()
        val variations = openVariations()
        variations.pick("250 g", R.id.adjust)
        // The adjust dialog appears after a load, so the test waits until it is showing.
        waitFor("the adjust dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("40.0", dialog.findViewById<TextView>(R.id.text_view_current_stock).text.toString())
        val quantity = dialog.findViewById<EditText>(R.id.stock_status)
        repeat(3) { dialog.findViewById<View>(R.id.add_stock).performClick() }
        dialog.findViewById<View>(R.id.remove_stock).performClick()
        // Three adds and one remove give a signed quantity of 2.0.
        assertEquals("2.0", quantity.text.toString())
        quantity.setText("1234567")
        // Typing seven digits resets the field to 0, while nine digits leave a Limit reached
        // toast.
        assertEquals("0", quantity.text.toString())
        quantity.setText("123456789")
        assertEquals("Limit reached", ShadowToast.getTextOfLatestToast())
        quantity.setText("3")
        dialog.findViewById<View>(R.id.stock_save).performClick()
        // A recount of 3 on 40 gives 43 and records one stock adjustment of type recount.
        waitFor("the reload") { (variations.mVariationItemListView.adapter?.count ?: 0) > 0 && "43.0" in variations.rowTexts("250 g") }
        assertFalse(dialog.isShowing)
        assertEquals(43.0, inventory(1)!!.get("quantityAvailable").asDouble, 0.0)
        assertEquals("recount", server.store.all("stock_adjustments").single().get("type").asString)

        variations.pick("250 g", R.id.adjust)
        // Each new dialog must differ from the previous one, or the wait could pass on the dialog
        // already closed.
        waitFor("the adjust dialog") { ShadowDialog.getLatestDialog() !== dialog && ShadowDialog.getLatestDialog().isShowing }
        val damage = ShadowDialog.getLatestDialog()
        damage.findViewById<BetterSpinner>(R.id.stock_category).choose("Damage")
        repeat(2) { damage.findViewById<View>(R.id.remove_stock).performClick() }
        damage.findViewById<View>(R.id.stock_save).performClick()
        // Damage with two removes lowers 43 to 41.
        waitFor("the reload") { (variations.mVariationItemListView.adapter?.count ?: 0) > 0 && "41.0" in variations.rowTexts("250 g") }
        assertEquals(41.0, inventory(1)!!.get("quantityAvailable").asDouble, 0.0)

        // A count moved by the buttons and then typed back to zero saves zero.
        variations.pick("250 g", R.id.adjust)
        waitFor("the adjust dialog") { ShadowDialog.getLatestDialog() !== damage && ShadowDialog.getLatestDialog().isShowing }
        val zero = ShadowDialog.getLatestDialog()
        zero.findViewById<View>(R.id.add_stock).performClick()
        zero.findViewById<EditText>(R.id.stock_status).setText("0")
        zero.findViewById<View>(R.id.stock_save).performClick()
        // The zero save still records a third adjustment, but the stock stays at 41.
        waitFor("the zero recount") { server.store.all("stock_adjustments").size == 3 }
        assertEquals(41.0, inventory(1)!!.get("quantityAvailable").asDouble, 0.0)
    }

    @Test
    fun `a confirmed delete removes the variation and the list reloads without it`() {
        signIn()
        val variations = openVariations()
        variations.pick("500 g", R.id.delete)
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.yes).performClick()
        // Confirming deletes variation 2 and its inventory; the reload leaves one row, and 250 g
        // is still found in it.
        waitFor("the reload") { variations.mVariationItemListView.adapter?.count == 1 }
        assertNull(server.store.byId("variations", 2))
        assertNull(inventory(2))
        variations.mVariationItemListView.row("250 g")
    }

    @Test
    fun `a failed read of a variation, its inventory or the item hides the progress and says so`() {
        signIn()
        val variations = openVariations()
        // Each read fails in turn: edit opens the form, the failing read must hide its progress
        // and show the failure toast, and the failures are cleared for the next pass.
        for (path in listOf("GET /api/v1/variation/", "GET /api/v1/inventory/")) {
            server.failing[path] = 500
            // The toast history is reset so each pass sees only its own toast.
            ShadowToast.reset()
            variations.pick("250 g", R.id.edit)
            val form = next<UpdateInventoryActivity>(variations)
            waitFor("the progress hidden") { form.mUpdateProgress.visibility == View.GONE }
            assertEquals(failed, ShadowToast.getTextOfLatestToast())
            server.failing.clear()
        }
        server.failing["GET /api/v1/item/"] = 500
        // A variation screen opened while the item read fails hides both progress bars and shows a
        // differently worded message.
        val item = Robolectric.buildActivity(VariationActivity::class.java).setup().get()
        waitFor("the progress hidden") { item.mVariationProgress.visibility == View.GONE && item.mVariationItemProgress.visibility == View.GONE }
        assertEquals("Something went wrong, please try later", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `the older item screen keeps its list in step with each search, shows a failed one and registers its receiver once`() {
        val home = signIn()
        // The lifecycle controller is kept so the screen can be paused and resumed at the end.
        val screen = Robolectric.buildActivity(ItemActivity::class.java, Intent(home, ItemActivity::class.java)).setup()
        val items = screen.get()
        val list = items.mSearchListView
        waitFor("items") { list.adapter?.count == 5 }
        list.layOut()
        items.mSearchText.setText("zzz")
        // The search is followed by a layout pass without measuring, and the empty state must
        // still show after it.
        list.shifted()
        waitFor("the empty state") { items.mNoState.visibility == View.VISIBLE }
        items.mSearchText.setText("paneer")
        waitFor("the search") { list.adapter?.count == 1 && items.mSearchByNameProgress.visibility == View.GONE }
        assertEquals(View.GONE, items.mNoState.visibility)

        // A failing search shows the failure toast and still hides its progress bar.
        server.failing["GET /api/v1/merchant/items"] = 500
        items.mSearchText.setText("chai")
        waitFor("the failure message") { ShadowToast.getTextOfLatestToast() == failed }
        assertEquals(View.GONE, items.mSearchByNameProgress.visibility)

        screen.pause().resume()
        // Pause and resume must leave exactly one registration of networkReceiver, not one for
        // each resume.
        assertEquals(1, shadowOf(items.application).registeredReceivers.count { it.broadcastReceiver === items.networkReceiver })
    }

    @Test
    fun `the category picker asks once a keystroke, pages a new search from its start and empties for no match`() {
        // 25 categories, Tea 01 to Tea 25, are added to the 4 already stored before sign-in.
        for (n in 1..25) server.store.insert("categories", JsonObject().apply { addProperty("merchant_id", 1); addProperty("name", "Tea %02d".format(n)) })
        signIn()
        val form = Robolectric.buildActivity(CreateVariationActivity::class.java).setup().get()
        // Two clicks on the picker must still give one first page of 20.
        repeat(2) { form.mAutoCompleteCategory.performClick() }
        val list = form.mListView
        waitFor("the categories") { list.adapter?.count == 20 }
        list.toEnd()
        // Scrolling to the end loads the rest: 20 plus 9 gives all 29 categories.
        waitFor("the second page") { list.adapter.count == 29 }
        server.requests.clear()
        form.mSearchText.setText("Tea")
        // A new search starts again at page one: 20 of the 25 Tea matches, then 5 more on scroll,
        // with two category requests in all.
        waitFor("the search") { list.adapter?.count == 20 }
        list.toEnd()
        waitFor("the search's second page") { list.adapter.count == 25 }
        assertEquals(2, server.requests.count { it.startsWith("GET /api/v1/merchant/categories") })
        form.mSearchText.setText("zzz")
        list.shifted()
        // No match empties the adapter at once after the layout pass.
        assertEquals(0, list.adapter.count)
    }

    @Test
    fun `the item form hides its progress and says so when the item, its save or its image fails`() {
        // A content provider under the media authority supplies the image picked later.
        val media = Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        val home = signIn()
        home.grantStorage()
        shadowOf(home.application).grantPermissions(Manifest.permission.CAMERA)
        server.failing["GET /api/v1/item/"] = 500
        val form = Robolectric.buildActivity(CreateVariationActivity::class.java,
            Intent(home, CreateVariationActivity::class.java).putExtra("flag", true).putExtra("mCreatedItemId", 1)).setup().get()
        // The form opens on item 1 while the item read fails; the progress must hide and the
        // failure toast must show.
        waitFor("the load failure") { form.mCreateProgress.visibility == View.GONE }
        assertEquals(failed, toast())

        form.mCreateItemName.setText("Masala Chai")
        form.mAutoCompleteCategory.performClick()
        waitFor("categories") { form.mListView.adapter?.count == 4 }
        form.mListView.row("Beverages").performClick()
        // The save fails only after the name and category are filled, so the form gets past its
        // own checks first.
        server.failing["PATCH /api/v1/item/"] = 500
        ShadowToast.reset()
        form.mCreateItemSubmit.performClick()
        waitFor("the save failure") { form.mCreateItemProgressLayout.visibility == View.GONE }
        assertEquals(failed, toast())

        // The camera app hands back no photo.
        form.mImageUpload.performClick()
        dialog().findViewById<View>(R.id.capture).performClick()
        form.answer(Activity.RESULT_OK, Intent())
        // A result without data hides the image progress, shows the choose-image text again and
        // raises an error toast.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(form.mImageProgress.visibility, form.mChooseImageText.visibility))
        assertEquals("An error occurred", toast())

        server.failing["PUT /pos/api/v2/temporary/upload/"] = 500
        form.mImageUpload.performClick()
        dialog().findViewById<View>(R.id.choose).performClick()
        // A picked 10-byte image fails at upload, leaving the same visibility as the empty camera
        // result.
        form.answer(Activity.RESULT_OK, Intent().setData(media.add(ByteArray(10))))
        waitFor("the upload failure") { toast() == "Error occurred in uploading data, please try after sometime" }
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(form.mImageProgress.visibility, form.mChooseImageText.visibility))
    }

    @Test
    fun `a ticked checkbox row keeps its tick when built again`() {
        val calls = ArrayList<String>()
        // calls records the interface callbacks in the order they arrive.
        val adapter = CheckBoxAdapter(RuntimeEnvironment.getApplication(), arrayListOf(JSONObject().put("id", 7).put("name", "GST 5%")), object : CheckBoxInterface {
            override fun checked(id: Int) { calls.add("+$id") }
            override fun unchecked(id: Int) { calls.add("-$id") }
        })
        // A null parent is enough for the adapter to build its row.
        adapter.getView(0, null, null).findViewById<CheckBox>(R.id.checkbox_id).performClick()
        val again = adapter.getView(0, null, null).findViewById<CheckBox>(R.id.checkbox_id)
        assertTrue(again.isChecked)
        again.performClick()
        // Tick then untick reach the interface as checked 7 then unchecked 7, and the rebuilt row
        // starts out ticked.
        assertEquals(listOf("+7", "-7"), calls)
    }
}
