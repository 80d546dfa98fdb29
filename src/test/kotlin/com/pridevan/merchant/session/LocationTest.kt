package com.pridevan.merchant.session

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
import org.robolectric.shadows.ShadowDialog

class LocationTest : StandInTest() {

    @Test
    fun `active locations are listed and tapping one stores it and opens home`() {
        val locations = logIn()
        val list = locations.findViewById<ListView>(R.id.location_listview)
        waitFor("locations") { (list.adapter?.count ?: 0) > 0 }
        val names = (0 until list.adapter.count).map { (list.adapter.getItem(it) as LocationModel.Data.Location).name }
        assertEquals(listOf("MG Road", "Indiranagar", "Central Warehouse"), names)
        list.row("Indiranagar").performClick()
        next<HomeActivity>(locations)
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
        for (name in listOf("key", "profile", "currency", "item", "purchase", "report")) {
            assertTrue("$name cleared", prefs(name).all.isEmpty())
        }
    }
}
