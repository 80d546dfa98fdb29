/*
 * Starts the app the way the launcher does. It resolves the manifest's single launcher activity,
 * builds it under Robolectric and lets three seconds of main looper time pass, so that work the
 * activity posts with a delay can run. It then builds whichever activity was started and prints
 * the visible texts of both screens. The only check is that the launcher started something, so the
 * output is there to be read.
 */
package com.pridevan.merchant

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.pridevan.merchant.support.StandInTest
import com.pridevan.merchant.support.texts
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app's start: launches the manifest's launcher activity under Robolectric against the
 * merchant stand-in and prints what each screen shows. Run: mvn -B test -Dtest=StartApp
 */
class StartApp : StandInTest() {

    @Test
    fun start() {
        println("Merchant stand-in at ${server.url}")
        val context = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // single() fails unless exactly one activity answers MAIN with the LAUNCHER category in
        // this package.
        val info = context.packageManager.queryIntentActivities(launch, 0).single().activityInfo
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(info.name) as Class<Activity>
        // setup() takes the activity through create, start and resume, so its first screen is
        // drawn before show() reads it.
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        show(splash)
        // The main looper's clock is moved on three seconds, which runs any start posted with a
        // delay of up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // This is the intent the launcher passed to startActivity. If none was sent, the test
        // fails with this message.
        val started = shadowOf(splash).nextStartedActivity ?: error("the launcher opened nothing")
        @Suppress("UNCHECKED_CAST")
        val nextClass = Class.forName(started.component!!.className) as Class<Activity>
        show(Robolectric.buildActivity(nextClass, started).setup().get())
    }

    private fun show(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        texts(activity).forEach { println("   $it") }
    }
}
