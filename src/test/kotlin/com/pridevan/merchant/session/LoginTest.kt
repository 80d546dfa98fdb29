/*
 * Tests LoginActivity against the server from StandInTest. They cover a successful sign-in and
 * what it stores in preferences, a rejected password, field validation that sends nothing, the
 * show-password toggle, the sign-up link, and the switch to the offline layout when the connection
 * drops.
 */
package com.pridevan.merchant.session

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.text.InputType
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.pridevan.merchant.Activity.LocationActivity
import com.pridevan.merchant.Activity.LoginActivity
import com.pridevan.merchant.R
import com.pridevan.merchant.support.StandInTest
import com.pridevan.merchant.support.next
import com.pridevan.merchant.support.prefs
import com.pridevan.merchant.support.typeLogin
import com.pridevan.merchant.support.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

class LoginTest : StandInTest() {

    private val login: LoginActivity by lazy { Robolectric.buildActivity(LoginActivity::class.java).setup().get() }

    @Test
    fun `signing in stores the session, currency, timezone and rights, then opens locations`() {
        typeLogin(login, "admin@example.com", "secret")
        // The next screen after a successful sign-in is LocationActivity, and login finishes
        // itself.
        next<LocationActivity>(login)
        assertTrue(login.isFinishing)
        // The stored key must be a session the server actually issued.
        assertTrue(server.sessions.containsKey(prefs("key").getString("key", "")!!))
        assertEquals("INR", prefs("currency").getString("currencyCode", null))
        // The timezone goes to the "location" file, which is separate from "loc", where the chosen
        // location is stored.
        assertEquals("Asia/Kolkata", prefs("location").getString("timezone", null))
        assertEquals("Asha Admin", prefs("profile").getString("name", null))
        // Item rights are stored as a JSON array string.
        assertEquals("""["read","create","update","delete"]""", prefs("item").getString("items", null))
        assertTrue(prefs("purchase").getString("purchase_order", "")!!.contains("\"approve\""))
        // Account rights are only checked for containing the totp right, not compared in full.
        assertTrue(prefs("account").getString("account", "")!!.contains("totp"))
    }

    @Test
    fun `a wrong password shows the credentials message and stays`() {
        typeLogin(login, "admin@example.com", "wrong")
        // The error toast arrives asynchronously, after the server replies.
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("These credentials do not match our records.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(prefs("key").contains("key"))
        // The progress view is hidden again after the failure.
        assertEquals(View.GONE, login.findViewById<View>(R.id.login_progress).visibility)
    }

    @Test
    fun `an empty email and a blank password show field errors and send nothing`() {
        // A password of three spaces gets the same error as an empty one.
        typeLogin(login, "", "   ")
        assertEquals("Enter a valid email", login.findViewById<EditText>(R.id.login_email).error?.toString())
        assertEquals("Enter your password", login.findViewById<EditText>(R.id.login_password).error?.toString())
        // Gives any wrongly sent request time to reach the server before checking that none
        // arrived.
        Thread.sleep(200)
        assertTrue(server.requests.isEmpty())
    }

    @Test
    fun `the show-password box switches the password field's input type`() {
        val password = login.findViewById<EditText>(R.id.login_password)
        val box = login.findViewById<CheckBox>(R.id.checkbox_show_password)
        box.performClick()
        // Checked, the field uses the visible-password variation alone.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.inputType)
        box.performClick()
        // Unchecked, it goes back to a text class with the password variation.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, password.inputType)
    }

    @Test
    fun `the sign-up link opens the registration page`() {
        login.findViewById<TextView>(R.id.signup).performClick()
        // The sign-up link starts an ACTION_VIEW intent on the registration page.
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://app.merchant-portal.example/account/register", intent.dataString)
    }

    @Test
    fun `losing the connection shows the offline layout instead of the form`() {
        val offline = ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED)
        // Marks the connection as offline and then broadcasts the change, which is what the
        // activity reacts to.
        shadowOf(login.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(offline)
        login.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, offline))
        waitFor("the offline layout") { login.findViewById<View>(R.id.idle).visibility == View.VISIBLE }
        assertEquals(View.GONE, login.findViewById<View>(R.id.active).visibility)
    }
}
