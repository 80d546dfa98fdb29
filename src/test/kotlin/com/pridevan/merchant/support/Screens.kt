package com.pridevan.merchant.support

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.pridevan.merchant.Activity.LocationActivity
import com.pridevan.merchant.Activity.LoginActivity
import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.R
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper (where Retrofit delivers) until the condition holds; fails after ~10 s.
 */
fun waitFor(what: String = "condition", condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** The app's preference file of that name. */
fun prefs(name: String): SharedPreferences = RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)

/** Creates the activity `from` started last, checking it is a T. */
inline fun <reified T : Activity> next(from: Activity): T {
    waitFor("an activity to start") { shadowOf(from).peekNextStartedActivity() != null }
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(T::class.java.name, intent.component?.className)
    return Robolectric.buildActivity(T::class.java, intent).setup().get()
}

/** Visible texts under a view, in layout order (empty fields show their hint in brackets). */
fun texts(root: View): List<String> {
    if (root.visibility != View.VISIBLE) return emptyList()
    val own = when {
        root is EditText && root.text.isEmpty() -> root.hint?.let { "[$it]" }
        root is TextView -> root.text.toString()
        else -> null
    }?.takeIf { it.isNotBlank() }
    val children = (root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } }
    return listOfNotNull(own) + children.orEmpty()
}

fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

/** Lays the list out and returns its row showing `text`. */
fun ListView.row(text: String): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    return (0 until childCount).map { getChildAt(it) }.firstOrNull { text in texts(it) }
        ?: throw AssertionError("no row '$text' in ${(0 until childCount).map { texts(getChildAt(it)) }}")
}

/** LoginActivity: types the credentials and taps Login. */
fun typeLogin(login: LoginActivity, email: String, password: String) {
    login.findViewById<EditText>(R.id.login_email).setText(email)
    login.findViewById<EditText>(R.id.login_password).setText(password)
    login.findViewById<Button>(R.id.login_submit).performClick()
}

/** Signs in from a fresh LoginActivity and returns the LocationActivity it opens. */
fun logIn(email: String = "admin@example.com", password: String = "secret"): LocationActivity {
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    typeLogin(login, email, password)
    return next(login)
}

/** Taps the named location once the list has loaded and returns the HomeActivity it opens. */
fun chooseLocation(locations: LocationActivity, name: String = "MG Road"): HomeActivity {
    val list = locations.findViewById<ListView>(R.id.location_listview)
    waitFor("locations") { (list.adapter?.count ?: 0) > 0 }
    list.row(name).performClick()
    return next(locations)
}

/** Login → location → home, through the app's own screens. */
fun signIn(email: String = "admin@example.com", password: String = "secret", location: String = "MG Road"): HomeActivity =
    chooseLocation(logIn(email, password), location)
