package com.pridevan.merchant.items

import android.app.Activity
import android.app.Fragment
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE as IDLE
import android.widget.EditText
import android.widget.ListView
import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemMenu
import com.pridevan.merchant.R
import com.pridevan.merchant.support.waitFor
import java.io.File
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** Opens the drawer's Item entry and returns the ItemMenu once its first tab is showing. */
fun HomeActivity.openItems(): ItemMenu {
    mNavView.menu.performIdentifierAction(R.id.nav_item, 0)
    waitFor("the item screen") { fragmentManager.findFragmentById(R.id.frame) is ItemMenu && tab() != null }
    return fragmentManager.findFragmentById(R.id.frame) as ItemMenu
}

/** The fragment of the selected Item / Category / Tax tab. */
fun HomeActivity.tab(): Fragment? = fragmentManager.findFragmentById(R.id.container)

/** Types into the toolbar's search bar, as a user would after tapping the search icon. */
fun HomeActivity.search(text: String) {
    searchView.showSearch()
    searchView.firstEditText()!!.setText(text)
}

/** The first EditText in a view's tree. */
fun View.firstEditText(): EditText? = when (this) {
    is EditText -> this
    is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).firstEditText() }
    else -> null
}

fun dialog() = ShadowDialog.getLatestDialog()!!
fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
fun toasted(text: String) = ShadowToast.showedToast(text)

/**
 * Answers the activity's latest started-for-result intent as the started app would (earlier ones,
 * such as permission requests, and other started intents are dropped).
 */
fun Activity.answer(resultCode: Int, result: Intent): Intent {
    waitFor("an activity for result") { shadowOf(this).peekNextStartedActivityForResult() != null }
    val request = shadowOf(this).nextStartedActivityForResult.intent
    while (shadowOf(this).nextStartedActivityForResult != null) Unit
    while (shadowOf(this).nextStartedActivity != null) Unit
    shadowOf(this).receiveResult(request, resultCode, result)
    return request
}

/** Grants what CreateVariationActivity asks for at start, so it starts nothing else first. */
fun Activity.grantStorage() = shadowOf(application).grantPermissions(
    android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

/**
 * The device's media store as the gallery and camera apps use it: rows of image files, each
 * answering the DATA column with its path and open for writing.
 */
class MediaStoreProvider : ContentProvider() {
    private val dir get() = File(context!!.cacheDir, "media").apply { mkdirs() }

    override fun onCreate() = true
    override fun getType(uri: Uri) = "image/jpeg"

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = (dir.list()?.size ?: 0) + 1
        File(dir, "$id.jpg").createNewFile()
        return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "$id")
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(file(uri).path)) }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode))
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 1
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

    /** Adds a picture file as the gallery holds it and returns its content URI. */
    fun add(bytes: ByteArray): Uri {
        val uri = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null)
        file(uri).writeBytes(bytes)
        return uri
    }

    private fun file(uri: Uri) = File(dir, "${uri.lastPathSegment}.jpg")
}

/** Measures and lays the list out 600 px high, as a phone's screen shows it. */
fun ListView.onScreen(): ListView = apply {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 600)
}

/** A finger drags up the list shown by onScreen, scrolling it by about 400 px. */
fun ListView.dragUp() {
    val t = SystemClock.uptimeMillis()
    for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 500f, MotionEvent.ACTION_MOVE to 450f, MotionEvent.ACTION_MOVE to 300f,
            MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f))
        dispatchTouchEvent(MotionEvent.obtain(t, t, action, 500f, y, 0))
}

/** Tells the list's scroll listener, as the list does, that its last row is on screen, then each scroll state in turn. */
fun ListView.scrollToEnd(vararg states: Int = intArrayOf(IDLE)) {
    val listener = ReflectionHelpers.getField<AbsListView.OnScrollListener>(this, "mOnScrollListener")
    listener.onScroll(this, 0, adapter.count, adapter.count)
    for (state in states) listener.onScrollStateChanged(this, state)
}
