/*
 * Checks the authenticator screen reached from the home drawer. The code it shows must equal a
 * TOTP computed here from the merchant id and location id, and it must follow a location change
 * made in the header. A merchant id of 0 must replace the code with a warning. authenticator
 * selects the drawer entry and waits until the fragment in R.id.frame is resumed before returning
 * it.
 */
package com.pridevan.merchant.variations

import android.view.View
import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.TOTP.TOTPFragment
import com.pridevan.merchant.R
import com.pridevan.merchant.support.StandInTest
import com.pridevan.merchant.support.prefs
import com.pridevan.merchant.support.row
import com.pridevan.merchant.support.signIn
import com.pridevan.merchant.support.waitFor
import de.taimos.totp.TOTP
import org.apache.commons.codec.binary.Hex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.math.BigInteger

class AuthenticatorTest : StandInTest() {

    /** The secret is the hex text of "pridevan|merchant|location"; TOTP takes that text's bytes in hex. */
    private fun expected(merchant: Long, location: Int): String {
        // The text's bytes are read as one unsigned big integer and printed as lowercase hex,
        // zero-padded on the left to at least 32 digits.
        val secret = String.format("%032x", BigInteger(1, "pridevan|$merchant|$location".toByteArray()))
        // The hex text is hex-encoded once more before TOTP.getOTP, so the key is the bytes of the
        // hex digits themselves.
        return TOTP.getOTP(Hex.encodeHexString(secret.toByteArray()))
    }

    private fun HomeActivity.authenticator(): TOTPFragment {
        onNavigationItemSelected(mNavView.menu.findItem(R.id.nav_authenticator))
        waitFor("the authenticator") { (fragmentManager.findFragmentById(R.id.frame) as? TOTPFragment)?.isResumed == true }
        return fragmentManager.findFragmentById(R.id.frame) as TOTPFragment
    }

    @Test
    fun `the code is the TOTP of the merchant and location secret and changes with the location`() {
        val home = signIn()
        val mgRoad = home.authenticator()
        assertEquals("MG Road", mgRoad.mLocationName.text.toString())
        assertEquals(View.GONE, mgRoad.mWarning.visibility)
        assertEquals(expected(1, 1), mgRoad.mTOTP.text.toString())
        // The countdown reads as a whole number from 1 to 30 followed by " s".
        assertTrue(mgRoad.mTime.text.toString().matches(Regex("([1-9]|[12][0-9]|30) s")))

        home.mLocationDropdown.performClick()
        waitFor("the header's locations") { (home.mLocationListView.adapter?.count ?: 0) > 0 }
        home.mLocationListView.row("Central Warehouse").performClick()
        // Changing location replaces the fragment; requiring a different, resumed instance stops
        // the old screen from passing the wait.
        waitFor("the new screen") { home.fragmentManager.findFragmentById(R.id.frame).let { it is TOTPFragment && it !== mgRoad && it.isResumed } }
        val warehouse = home.fragmentManager.findFragmentById(R.id.frame) as TOTPFragment
        assertEquals(expected(1, 3), warehouse.mTOTP.text.toString())
        assertNotEquals(expected(1, 1), expected(1, 3))
    }

    @Test
    fun `merchant id 0 shows the warning instead of a code`() {
        val home = signIn()
        // The merchant id is overwritten after sign-in but before the authenticator is opened, so
        // the new screen sees 0.
        prefs("profile").edit().putLong("merchantId", 0L).commit()
        val screen = home.authenticator()
        assertEquals(View.VISIBLE, screen.mWarning.visibility)
        assertEquals(View.GONE, screen.mTOTP.visibility)
    }
}
