/*
 * Checks SplashScreen's version label and where it goes after its delay: login on a fresh install,
 * or the location screen when a session key is stored. Time is advanced on the main looper's
 * clock, so the tests never wait in real time.
 */
package com.pridevan.merchant.session

import android.os.Looper
import android.widget.TextView
import com.pridevan.merchant.Activity.LocationActivity
import com.pridevan.merchant.Activity.LoginActivity
import com.pridevan.merchant.Activity.SplashScreen
import com.pridevan.merchant.R
import com.pridevan.merchant.support.StandInTest
import com.pridevan.merchant.support.next
import com.pridevan.merchant.support.prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class SplashTest : StandInTest() {

    /**
     * Builds the splash, checks its version text, then advances the main looper clock by millis.
     */
    private fun splashAfter(millis: Long): SplashScreen {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        assertEquals("Version: 2.3", splash.findViewById<TextView>(R.id.version).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        return splash
    }

    @Test
    fun `a fresh install shows the version, then opens login after the delay`() {
        val splash = splashAfter(2900)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        // Nothing has started at 2900 ms, and login has started by 3000 ms, so the delay falls
        // within that last 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        next<LoginActivity>(splash)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun `a stored session key opens the location screen`() {
        // A non-empty "key" value in the "key" file sends the splash to the location screen
        // instead of login.
        prefs("key").edit().putString("key", "stored-key").commit()
        next<LocationActivity>(splashAfter(3000))
    }
}
