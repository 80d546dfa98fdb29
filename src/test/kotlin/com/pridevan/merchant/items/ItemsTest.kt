/*
 * Drives the merchant app's item screens under Robolectric, then checks both what the screens show
 * and what the server's store and request log hold afterwards. Each test starts from signIn, which
 * returns the HomeActivity. Helpers open the item tab's floating-button options and launch
 * VariationActivity for an item id written to the "id" preferences. Another helper reads the
 * variation list back as rows of text. Network answers arrive asynchronously, so every check on
 * loaded data first waits with waitFor. Request counts in server.requests show that one scroll
 * asks for exactly one page.
 */
package com.pridevan.merchant.items

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.widget.AbsListView.OnScrollListener.SCROLL_STATE_FLING
import android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
import android.widget.ListView
import android.widget.TextView
import com.pridevan.merchant.Activity.CaptureActivityPortrait
import com.pridevan.merchant.Activity.CreateVariationActivity
import com.google.gson.JsonObject
import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemFragment.ItemFragment
import com.pridevan.merchant.Activity.VariationActivity
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.MyRetrofit
import com.pridevan.merchant.Endpoint.Service
import com.pridevan.merchant.R
import com.pridevan.merchant.documents.waitWithClock
import com.pridevan.merchant.support.StandInTest
import com.pridevan.merchant.support.next
import com.pridevan.merchant.support.prefs
import com.pridevan.merchant.support.row
import com.pridevan.merchant.support.signIn
import com.pridevan.merchant.support.texts
import com.pridevan.merchant.support.waitFor
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.ServerSocket
import java.net.URL
import javax.imageio.ImageIO
import merchantstub.long
import merchantstub.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ItemsTest : StandInTest() {

    /**
     * The item tab's ListView, found on the home activity, so it is only there once openItems has
     * shown the tab.
     */
    private fun HomeActivity.itemList() = findViewById<ListView>(R.id.search_by_name_listview)

    /** Item tab FAB → add_item_dialog → the chosen option. */
    private fun HomeActivity.fabOption(option: Int) {
        // The option view lives in the dialog opened by this click, so dialog() must be read after
        // performClick, not before.
        openItems().mCreateItem.performClick()
        dialog().findViewById<View>(option).performClick()
    }

    /**
     * The id and a name are committed before setup(), so the activity's lifecycle already finds
     * them when it starts. Tapping a row in the item list writes the same "id" key, as the first
     * test checks.
     */
    private fun openItem(id: Int): VariationActivity {
        prefs("id").edit().putInt("id", id).putString("name", "item").commit()
        return Robolectric.buildActivity(VariationActivity::class.java).setup().get()
    }

    /**
     * A list that never fills makes waitFor fail instead of returning an empty list. Each row is
     * built through the adapter's getView and flattened to its texts, so the rows are read without
     * laying the list out.
     */
    private fun VariationActivity.rows(): List<List<String>> {
        val list = findViewById<ListView>(R.id.variation_item_listview)
        waitFor("variations") { (list.adapter?.count ?: 0) > 0 }
        return (0 until list.adapter.count).map { texts(list.adapter.getView(it, null, list)) }
    }

    /**
     * A 4×4 RGB image encoded as PNG. The upload test compares these exact bytes with what the
     * server serves back.
     */
    private fun png(): ByteArray = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

    @Test
    fun `the item list loads, the search filters it by name, and a tap opens the item`() {
        val home = signIn()
        home.openItems()
        // Five items are seeded. The "Masala Chai" row shows its name and variant count as
        // separate texts.
        waitFor("items") { home.itemList().adapter?.count == 5 }
        assertEquals(listOf("Masala Chai", "2 variants"), texts(home.itemList().row("Masala Chai")))
        // The upper-case "COFF" still matches "Filter Coffee", so the name filter ignores case.
        home.search("COFF")
        waitFor("the search") { home.itemList().adapter?.count == 1 }
        home.itemList().row("Filter Coffee").performClick()
        next<VariationActivity>(home)
        // Filter Coffee has id 2, and the tap has stored it for VariationActivity.
        assertEquals(2, prefs("id").getInt("id", 0))
    }

    @Test
    fun `the item list pages one at a time, retries a page lost to the network, and recovers from failed and empty searches`() {
        // The 40 extra items join the 5 seeded ones, giving 45 for merchant 1. The list loads 20
        // per page.
        for (n in 1..40) server.store.insert("items", JsonObject().apply { addProperty("merchant_id", 1); addProperty("name", "Tea $n") })
        val home = signIn()
        home.openItems()
        waitFor("items") { home.itemList().adapter?.count == 20 }
        val items = home.tab() as ItemFragment
        // The log size is taken here, so only the requests the scroll causes are counted below.
        val sent = server.requests.size
        // Both a touch-scroll and a fling state reach the end, yet only one GET may follow. A
        // repeated end-of-list event must not ask for the same page twice.
        home.itemList().scrollToEnd(SCROLL_STATE_TOUCH_SCROLL, SCROLL_STATE_FLING)
        waitFor("page 2") { home.itemList().adapter?.count == 40 }
        assertEquals(1, server.requests.drop(sent).count { it == "GET /api/v1/merchant/items" })

        val api = items.api
        // A port bound to 0 and then closed has nothing listening, so the swapped Api fails to
        // connect instead of waiting for an answer.
        val closed = ServerSocket(0).use { it.localPort }
        items.api = Api().apply { service = MyRetrofit().getRetrofit("http://127.0.0.1:$closed").create(Service::class.java) }
        home.itemList().scrollToEnd()
        waitFor("the network error") { toast() == "Some thing went wrong, Please try later." }
        // The working Api is put back before the next scroll, and the progress bar must already be
        // hidden after the failure. The retried page 3 then brings the count to 45, which is 40
        // plus the last 5.
        items.api = api
        assertEquals(View.GONE, items.mItemListViewProgress.visibility)
        home.itemList().scrollToEnd()
        waitFor("page 3") { home.itemList().adapter?.count == 45 }

        home.searchView.showSearch()
        // Showing the search bar hides the tab layout. Waiting for that keeps the search below
        // from racing the bar's setup.
        waitFor("the search bar") { items.mItemMenu.mTabLayout.visibility == View.GONE }
        home.itemList().onScreen()
        // Every item GET now answers 500. The search's progress indicator must still be hidden
        // afterwards.
        server.failing["GET /api/v1/merchant/items"] = 500
        home.search("coff")
        waitFor("the failed search") { items.mSearchByNameProgress.visibility == View.GONE }
        home.itemList().dragUp()
        // The failures are cleared again before the next search.
        server.failing.clear()
        home.search("zzz")
        // A search that matches nothing shows mNoState. The next matching search must hide it
        // again.
        waitFor("the empty state") { items.mNoState.visibility == View.VISIBLE }
        home.search("coff")
        waitFor("the search") { home.itemList().adapter?.count == 1 }
        assertEquals(View.GONE, items.mNoState.visibility)
    }

    @Test
    fun `scanning needs the camera, then opens the item of the scanned code or says none was found`() {
        val home = signIn()
        // Without the CAMERA permission, the scan option only toasts and starts nothing.
        home.fabOption(R.id.scan_text)
        assertEquals("Please allow camera access permission", toast())

        shadowOf(home.application).grantPermissions(Manifest.permission.CAMERA)
        // The add-item dialog is still open, so after the grant the same option is tapped in it
        // again.
        dialog().findViewById<View>(R.id.scan_text).performClick()
        // answer returns the intent the activity started and feeds it this result. The intent is
        // checked to target CaptureActivityPortrait.
        val scan = home.answer(Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "4000000000000").putExtra("SCAN_RESULT_FORMAT", "EAN_13"))
        assertEquals(CaptureActivityPortrait::class.java.name, scan.component?.className)
        // No item has this code, so the scan ends in a toast instead of an item screen.
        waitFor("the not-found toast") { toast() == "No item found" }

        home.fabOption(R.id.scan_text)
        // This code belongs to item 2, which the scan opens.
        home.answer(Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "8901234500035").putExtra("SCAN_RESULT_FORMAT", "EAN_13"))
        next<VariationActivity>(home)
        assertEquals(2, prefs("id").getInt("id", 0))
    }

    @Test
    fun `creating an item checks name and category, saves it, notifies devices and opens it`() {
        val home = signIn()
        home.grantStorage()
        home.fabOption(R.id.add_text)
        val create = next<CreateVariationActivity>(home)
        // An empty submit flags both the name and the category at once.
        create.mCreateItemSubmit.performClick()
        assertEquals("Enter name", create.mCreateItemName.error)
        assertEquals("Select a category", create.mAutoCompleteCategory.error)

        create.mCreateItemName.setText("Ginger Ale")
        create.mCreateItemDescription.setText("Sparkling, 300 ml")
        create.mAutoCompleteCategory.performClick()
        // The category picker lists four categories, and "bev" narrows it to Beverages alone.
        waitFor("categories") { create.mListView.adapter?.count == 4 }
        create.mSearchText.setText("bev")
        waitFor("the category search") { create.mListView.adapter?.count == 1 }
        create.mListView.row("Beverages").performClick()
        assertEquals("Beverages", create.mAutoCompleteCategory.text.toString())

        // The category is removed on the server meanwhile: it answers 422.
        server.store.remove("categories", 1)
        create.mCreateItemSubmit.performClick()
        // The server answers the save with 422, and the app shows this toast.
        waitFor("the 422 toast") { toast() == "Feild required" }

        create.mAutoCompleteCategory.performClick()
        create.mSearchText.setText("")
        // With Beverages removed, the cleared search lists the three remaining categories.
        waitFor("categories") { create.mListView.adapter?.count == 3 }
        create.mListView.row("Dairy").performClick()
        create.mCreateItemSubmit.performClick()
        next<VariationActivity>(create)
        val item = server.store.all("items").last()
        assertEquals(listOf("Ginger Ale", "Sparkling, 300 ml"), listOf(item.str("name"), item.str("description")))
        // Dairy has categoryId 3. The id of the saved item is what the item screen was opened
        // with.
        assertEquals(3L, item.long("categoryId"))
        assertEquals(item.long("id")!!.toInt(), prefs("id").getInt("id", 0))
        // There are two POSTs: the one refused with 422 and the one that saved.
        assertEquals(2, server.requests.count { it == "POST /api/v1/item" })
        // After the save, the app sends a GET to /item/sse-devices. It may come after the item
        // screen opens, so the test waits for it.
        waitFor("the device notification") { "GET /item/sse-devices" in server.requests }
    }

    @Test
    fun `a gallery or camera image is size-checked, uploaded, served back and saved with the item`() {
        // Content URIs under the "media" authority resolve to the bytes given to media.add. This
        // lets the picker's result carry real file content.
        val media = Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        val home = signIn()
        home.grantStorage()
        home.fabOption(R.id.add_text)
        val create = next<CreateVariationActivity>(home)
        create.mImageUpload.performClick()
        // An image needs an item name first, because the uploaded file is named after it. "Ginger
        // Ale" becomes Ginger-Ale.jpg.
        assertEquals("Please enter item name", create.mCreateItemName.error)
        create.mCreateItemName.setText("Ginger Ale")
        shadowOf(create.application).grantPermissions(Manifest.permission.CAMERA)

        create.mImageUpload.performClick()
        dialog().findViewById<View>(R.id.choose).performClick()
        // 1,100,000 bytes is over the 1 MB limit. The file is refused before anything is uploaded,
        // so no request mentions "temporary".
        create.answer(Activity.RESULT_OK, Intent().setData(media.add(ByteArray(1_100_000))))
        assertEquals("File size is too large (max 1 MB)", toast())
        assertFalse(server.requests.any { "temporary" in it })

        val picture = png()
        create.mImageUpload.performClick()
        dialog().findViewById<View>(R.id.choose).performClick()
        val pick = create.answer(Activity.RESULT_OK, Intent().setData(media.add(picture)))
        assertEquals(Intent.ACTION_PICK, pick.action)
        val url = server.url + "/storage/items/Ginger-Ale.jpg"
        waitFor("the upload") { create.image == url }
        // The URL the create screen holds serves back exactly the picked bytes.
        assertTrue(picture.contentEquals(URL(url).readBytes()))

        // The camera app, asked for no output file, hands back its photo as the "data" thumbnail.
        create.mCreateItemName.setText("Ginger Beer")
        create.mImageUpload.performClick()
        dialog().findViewById<View>(R.id.capture).performClick()
        // A 4×4 bitmap handed back in the "data" extra is uploaded under the new name,
        // Ginger-Beer.jpg.
        val capture = create.answer(Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)))
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val photo = server.url + "/storage/items/Ginger-Beer.jpg"
        waitFor("the camera upload") { create.image == photo }

        create.mAutoCompleteCategory.performClick()
        waitFor("categories") { create.mListView.adapter?.count == 4 }
        create.mListView.row("Beverages").performClick()
        create.mCreateItemSubmit.performClick()
        val shown = next<VariationActivity>(create)
        // The item is saved with the later, camera image. The earlier gallery upload is replaced,
        // not kept.
        assertEquals(photo, server.store.all("items").last().str("primaryImageUrl"))
        waitFor("the item screen") { shown.findViewById<TextView>(R.id.variation_item_name).text.toString() == "Ginger Beer" }
        // The item screen's image view ends up holding a Picasso drawable, so the saved URL was
        // loaded through Picasso. waitWithClock is used for this wait.
        waitWithClock("the image shown") { shown.mVariationItemImage.drawable?.javaClass?.simpleName == "PicassoDrawable" }
    }

    @Test
    fun `an item shows its details and each variation's figures at the current location`() {
        // Each variation's figures depend on the location chosen at sign-in.
        signIn(location = "Indiranagar")
        val item = openItem(1)
        val (first, second) = item.rows().map { it.joinToString(" ") }
        // Each expected text is looked for inside the joined row. The row itself is the failure
        // message, so a miss shows what was there.
        for (shown in listOf("250 g", "CHAI-250", "8901234500011", "120.0", "90.0", "3.0")) assertTrue(first, shown in first)
        // The second variation shows its SKU, but no 230.0 figure at this location.
        assertTrue(second, "CHAI-500" in second && "230.0" !in second)
        assertEquals(listOf("Masala Chai", "Spiced tea blend, 250 g", "Beverages"),
            listOf(R.id.variation_item_name, R.id.variation_item_description, R.id.variation_item_category).map { item.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun `editing an item is prefilled, saves the change and shows it on return`() {
        // Storage access is granted before the edit screen opens, as it is for creating.
        signIn().grantStorage()
        val item = openItem(3)
        shadowOf(item).clickMenuItem(R.id.item_edit)
        val edit = next<CreateVariationActivity>(item)
        // The edit screen fills in asynchronously, so the test waits for the name before reading
        // the category.
        waitFor("the prefill") { edit.mCreateItemName.text.toString() == "Banana Chips" }
        assertEquals("Snacks", edit.mAutoCompleteCategory.text.toString())
        edit.mCreateItemName.setText("Banana Chips Hot")
        edit.mCreateItemSubmit.performClick()
        val back = next<VariationActivity>(edit)
        assertTrue(toasted("Updated successfully"))
        waitFor("the new name") { back.findViewById<TextView>(R.id.variation_item_name).text.toString() == "Banana Chips Hot" }
        // Only the name changed. The prefilled Snacks category, id 2, is saved back unchanged.
        assertEquals(2L, server.store.byId("items", 3)!!.long("categoryId"))
    }

    @Test
    fun `deleting an item asks, removes it with its variations and returns to the list without it`() {
        signIn()
        val item = openItem(1)
        shadowOf(item).clickMenuItem(R.id.item_delete)
        dialog().findViewById<View>(R.id.yes).performClick()
        // Deleting returns to a new HomeActivity instead of staying on the item screen.
        val home = next<HomeActivity>(item)
        assertTrue(toasted("Item deleted Successfully"))
        assertEquals(null, server.store.byId("items", 1))
        assertTrue(server.store.all("variations").none { it.long("itemId") == 1L })
        // The new home activity needs its tab before its list can be read. Item 1 is gone, leaving
        // four.
        waitFor("the list") { home.tab() != null && home.itemList().adapter?.count == 4 }
    }
}
