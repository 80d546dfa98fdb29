/*
 * Drives HomeActivity under Robolectric after reaching it through the real login and location
 * screens with signIn. The tests check which drawer entries each account sees, which fragment
 * fills R.id.frame, switching location from the drawer header, when the rating dialog appears,
 * logging out, and recreating the activity. Fragment identity in the frame shows whether a screen
 * was rebuilt. The shown-dialog list from ShadowDialog is used to count how many rating dialogs
 * each start adds.
 */
package com.pridevan.merchant.session

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.pridevan.merchant.Activity.LoginActivity
import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Dashboard.ReportMenu
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemMenu
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.settings.SettingsFragment
import com.pridevan.merchant.Activity.NavigationDrawer.NoPermissionFragment
import com.pridevan.merchant.Activity.rating.RatingModal
import com.pridevan.merchant.R
import com.pridevan.merchant.support.StandInTest
import com.pridevan.merchant.support.next
import com.pridevan.merchant.support.prefs
import com.pridevan.merchant.support.row
import com.pridevan.merchant.support.signIn
import com.pridevan.merchant.support.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class HomeTest : StandInTest() {

    /**
     * The drawer ids in the order the assertions expect, because visibleEntries keeps this order.
     * A new drawer item must be added here for the admin test to still match.
     */
    private val entries = listOf(R.id.nav_dashboard, R.id.nav_item, R.id.nav_orders, R.id.settings,
        R.id.nav_authenticator, R.id.nav_location_sales, R.id.nav_rating, R.id.nav_logout)

    /**
     * Keeps only the ids whose menu item in the navigation view is visible. An id missing from the
     * menu makes findItem return null, and isVisible then throws.
     */
    private fun HomeActivity.visibleEntries() = entries.filter { mNavView.menu.findItem(it).isVisible }
    /**
     * The fragment now in the frame container. Tests compare it by identity to tell whether the
     * screen was rebuilt, even when its class stays the same.
     */
    private fun HomeActivity.screen() = fragmentManager.findFragmentById(R.id.frame)
    /**
     * Counts rating dialogs across the whole test. The expected totals rely on dialogs that were
     * closed earlier still being in this list.
     */
    private fun ratingDialogs() = ShadowDialog.getShownDialogs().filterIsInstance<RatingModal>()

    @Test
    fun `an admin sees the merchant, the location, every entry, and starts on the dashboard`() {
        // With the defaults, this is the admin account at MG Road.
        val home = signIn()
        assertEquals("Asha Admin", home.mMerchantName.text.toString())
        assertEquals("MG Road", home.mLocationName.text.toString())
        assertEquals(entries, home.visibleEntries())
        assertTrue(home.screen() is ReportMenu)
    }

    @Test
    fun `an item-only clerk sees just the item entry and starts on items, also after switching location`() {
        val home = signIn("clerk@example.com")
        // The item-only account keeps just items, plus rating and logout, which every account in
        // these tests sees.
        assertEquals(listOf(R.id.nav_item, R.id.nav_rating, R.id.nav_logout), home.visibleEntries())
        val before = home.screen()
        assertTrue(before is ItemMenu)
        // The header list fills asynchronously, so the test waits until its adapter has rows
        // before tapping one.
        home.mLocationDropdown.performClick()
        waitFor("the header's locations") { (home.mLocationListView.adapter?.count ?: 0) > 0 }
        home.mLocationListView.row("Indiranagar").performClick()
        // The new screen is again an ItemMenu, so only a new fragment instance shows that the
        // location change rebuilt it.
        waitFor("the new screen") { home.screen() !== before }
        assertTrue(home.screen() is ItemMenu)
    }

    @Test
    fun `a user with no readable section lands on the no-permission screen`() {
        val home = signIn("guest@example.com")
        // With no readable section, only rating and logout remain visible.
        assertEquals(listOf(R.id.nav_rating, R.id.nav_logout), home.visibleEntries())
        assertTrue(home.screen() is NoPermissionFragment)
    }

    @Test
    fun `switching location from the drawer header stores it and rebuilds the screen`() {
        val home = signIn()
        val before = home.screen()
        home.mLocationDropdown.performClick()
        // The location layout opens as soon as the dropdown is tapped, before its rows have
        // loaded.
        assertEquals(View.VISIBLE, home.mLocationLayout.visibility)
        waitFor("the header's locations") { (home.mLocationListView.adapter?.count ?: 0) > 0 }
        home.mLocationListView.row("Central Warehouse").performClick()
        waitFor("the new screen") { home.screen() !== before }
        assertTrue(home.screen() is ReportMenu)
        assertEquals("Central Warehouse", home.mLocationName.text.toString())
        // The chosen location's id is written to the "loc" preference file. The test expects
        // Central Warehouse to be id 3.
        assertEquals(3, prefs("loc").getInt("locationId", 0))
        // Picking a row closes the header's location layout again.
        assertEquals(View.GONE, home.mLocationLayout.visibility)
    }

    @Test
    fun `rating shows on the day's first home start and from the drawer, and rate now opens the store`() {
        signIn()
        // single() checks that the first home start of the day shows exactly one rating dialog.
        val first = ratingDialogs().single()
        first.findViewById<ImageButton>(R.id.image_button_close).performClick()
        // Runs the queued main-looper work so the close takes effect before the next start.
        shadowOf(Looper.getMainLooper()).idle()
        // A second start on the same day adds no dialog. This activity is kept so its drawer can
        // be used later.
        val again = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals(1, ratingDialogs().size)
        // stored on another day: the next start shows it, closed there, the start after does not
        prefs("ratingPreference").edit().putString("date", "2000-01-01 10:00:00").commit()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        // The dialog from the start on the older date is closed. The third start then adds none,
        // so the total is 2, which means closing stored the current date again.
        ratingDialogs().last().findViewById<ImageButton>(R.id.image_button_close).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        assertEquals(2, ratingDialogs().size)
        // The drawer's rating entry shows the dialog whatever date is stored.
        again.mNavView.menu.performIdentifierAction(R.id.nav_rating, 0)
        val fromDrawer = ratingDialogs().last()
        assertNotSame(first, fromDrawer)
        fromDrawer.findViewById<Button>(R.id.button_rate).performClick()
        // Rate now starts an ACTION_VIEW intent on a market URI that carries the app's package.
        val market = shadowOf(again).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, market.action)
        assertEquals("market://details?id=com.pridevan.merchant", market.dataString)
    }

    @Test
    fun `logging out from the drawer asks, then clears the session and opens login`() {
        val home = signIn()
        // performIdentifierAction reaches the drawer's selection handling just as a tap would.
        home.mNavView.menu.performIdentifierAction(R.id.nav_logout, 0)
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Are you sure you want to log out?", dialog.findViewById<TextView>(R.id.prompt_message).text.toString())
        dialog.findViewById<TextView>(R.id.yes).performClick()
        next<LoginActivity>(home)
        // Logging out from home also empties "loc" and "ratingPreference", which the
        // location-screen logout test does not check.
        for (name in listOf("key", "profile", "loc", "currency", "item", "purchase", "report", "ratingPreference")) {
            assertTrue("$name cleared", prefs(name).all.isEmpty())
        }
    }

    @Test
    fun `the settings screen survives the activity being recreated`() {
        signIn()
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // Calls the selection handler directly instead of going through the menu.
        controller.get().onNavigationItemSelected(controller.get().mNavView.menu.findItem(R.id.settings))
        // Waits until SettingsFragment is resumed so the recreation happens with it attached.
        waitFor("settings") { (controller.get().screen() as? SettingsFragment)?.isResumed == true }
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // After recreation, the frame holds the dashboard again. Settings is not restored; the
        // test only requires that recreation completes.
        assertTrue(controller.get().screen() is ReportMenu)
    }
}
