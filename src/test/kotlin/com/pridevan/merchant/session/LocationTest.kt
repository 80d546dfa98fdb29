/*
 * Exercises LocationActivity, reached through logIn. The tests cover listing active locations,
 * choosing one, logging out, loading the next page at the list end, and recovering from a failed
 * load through the offline layout. server.store seeds extra rows, server.failing forces error
 * responses, and server.requests records each call for counting. Each test starts from the server
 * reset in StandInTest.
 */
package com.pridevan.merchant.session

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.AbsListView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.pridevan.merchant.Activity.LoginActivity
import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Endpoint.ApiModel.LocationModel
import com.pridevan.merchant.R
import com.pridevan.merchant.support.StandInTest
import com.pridevan.merchant.support.logIn
import com.pridevan.merchant.support.next
import com.pridevan.merchant.support.prefs
import com.pridevan.merchant.support.row
import com.pridevan.merchant.support.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers

class LocationTest : StandInTest() {

    @Test
    fun `active locations are listed and tapping one stores it and opens home`() {
        val locations = logIn()
        val list = locations.findViewById<ListView>(R.id.location_listview)
        waitFor("locations") { (list.adapter?.count ?: 0) > 0 }
        // Row items are LocationModel.Data.Location objects. Their names are read in adapter
        // order, which is the order the server returned them in.
        val names = (0 until list.adapter.count).map { (list.adapter.getItem(it) as LocationModel.Data.Location).name }
        assertEquals(listOf("MG Road", "Indiranagar", "Central Warehouse"), names)
        list.row("Indiranagar").performClick()
        next<HomeActivity>(locations)
        // The chosen id and name go to the "loc" preference file, the same file the home screen's
        // header reads.
        assertEquals(2, prefs("loc").getInt("locationId", 0))
        assertEquals("Indiranagar", prefs("loc").getString("locationName", null))
    }

    @Test
    fun `the logout button asks, then clears the session and opens login`() {
        val locations = logIn()
        locations.findViewById<Button>(R.id.logout).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Are you sure you want to log out?", dialog.findViewById<TextView>(R.id.prompt_message).text.toString())
        dialog.findViewById<TextView>(R.id.yes).performClick()
        next<LoginActivity>(locations)
        // "loc" and "ratingPreference" are not among the files this test requires to be emptied.
        for (name in listOf("key", "profile", "currency", "item", "purchase", "report")) {
            assertTrue("$name cleared", prefs(name).all.isEmpty())
        }
    }

    private fun ListView.names() = (0 until adapter.count).map { (adapter.getItem(it) as LocationModel.Data.Location).name }

    @Test
    fun `the end of the list asks for the next page once while it is on its way`() {
        // Copies location 1 forty times without its id, so the store assigns new ids. The names
        // run from Outlet 0 to Outlet 39, giving 43 locations in all.
        val seeded = server.store.byId("locations", 1)!!
        repeat(40) { server.store.insert("locations", seeded.deepCopy().apply { remove("id"); addProperty("name", "Outlet $it") }) }
        val locations = logIn()
        val list = locations.findViewById<ListView>(R.id.location_listview)
        // The first page holds 20 rows.
        waitFor("page 1") { (list.adapter?.count ?: 0) == 20 }
        // Reads the scroll listener the activity installed on the list, so its callbacks can be
        // driven by hand.
        val scroll = ReflectionHelpers.getField<AbsListView.OnScrollListener>(list, "mOnScrollListener")
        // the last row is on screen and the list settles twice before page 2 arrives
        scroll.onScroll(list, 0, 20, 20)
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        waitFor("page 2") { list.adapter.count >= 40 }
        // Exactly two GETs, the first page and one request for page 2, so the extra settle did not
        // send a duplicate.
        assertEquals(2, server.requests.count { it == "GET /api/v1/merchant/locations" })
        // With first = 20, visible = 20 and total = 40, the last row is on screen again, so
        // settling asks for page 3.
        scroll.onScroll(list, 20, 20, 40)
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
        // 43 rows = 3 seeded + 40 inserted, so page 3 brings the last 3.
        waitFor("page 3") { list.adapter.count >= 43 }
        // The seeded locations come first, then the outlets in the order they were inserted.
        assertEquals(listOf("MG Road", "Indiranagar", "Central Warehouse") + (0 until 40).map { "Outlet $it" }, list.names())
    }

    @Test
    fun `retry after the connection comes back shows the list again and loads it`() {
        // Makes the first locations load fail with status 500.
        server.failing["GET /api/v1/merchant/locations"] = 500
        val locations = logIn()
        waitFor("the failed load") { "GET /api/v1/merchant/locations" in server.requests }
        val manager = locations.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Keeps the current network info so it can be restored before the retry.
        val online = manager.activeNetworkInfo
        val cm = shadowOf(manager)
        val offline = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED)
        cm.setActiveNetworkInfo(offline)
        // The broadcast reaches the activity's connectivity receiver, which switches it to the
        // offline layout.
        locations.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, offline))
        waitFor("the offline layout") { locations.findViewById<View>(R.id.idle).visibility == View.VISIBLE }
        // Failures are cleared before the retry, so the next load succeeds.
        server.failing.clear()
        cm.setActiveNetworkInfo(online)
        locations.findViewById<Button>(R.id.connection_retry).performClick()
        val list = locations.findViewById<ListView>(R.id.location_listview)
        waitFor("locations") { (list.adapter?.count ?: 0) > 0 }
        // After the retry, the offline layout is hidden and the active one is shown again with the
        // full list.
        assertEquals(View.GONE, locations.findViewById<View>(R.id.idle).visibility)
        assertEquals(View.VISIBLE, locations.findViewById<View>(R.id.active).visibility)
        assertEquals(listOf("MG Road", "Indiranagar", "Central Warehouse"), list.names())
    }
}
