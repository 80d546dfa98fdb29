package com.pridevan.merchant.documents

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.ListPopupWindow
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents.FieldsListFragment
import com.pridevan.merchant.R
import com.pridevan.merchant.support.StandInTest
import com.pridevan.merchant.support.signIn
import com.pridevan.merchant.support.waitFor
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ScratchTest : StandInTest() {
    @Test
    fun scratch() {
        val home = signIn()
        home.openFolder("Invoices").mToolbar.menu.performIdentifierAction(R.id.action_document_fields, 0)
        val fields = home.waitScreen<FieldsListFragment>()
        fields.mRecyclerView.waitRow("Vendor")
        fields.mAddFieldsFab.performClick()
        val d = ShadowDialog.getLatestDialog()
        val type = d.findViewById<AutoCompleteTextView>(R.id.spinner_question_type)
        println("SCRATCH winvis=" + type.windowVisibility + " attached=" + type.isAttachedToWindow + " adapter=" + type.adapter?.count)
        type.performClick()
        println("SCRATCH showing=" + type.isPopupShowing)
        val popup = AutoCompleteTextView::class.java.getDeclaredField("mPopup").apply { isAccessible = true }.get(type) as ListPopupWindow
        println("SCRATCH popup showing=" + popup.isShowing + " list=" + popup.listView)
        waitFor { true }
        println("SCRATCH after idle list=" + popup.listView + " count=" + popup.listView?.count + " children=" + popup.listView?.childCount)
        val list = popup.listView
        if (list != null) {
            list.performItemClick(null, 6, 6)
            println("SCRATCH text=" + type.text + " options=" + d.findViewById<View>(R.id.linear_add_option).visibility)
        }
        // viewer
        val files = home.openFiles("Invoices", "March rent")
        files.mRecyclerView.row("receipt.png").findViewById<View>(R.id.file_layout).performClick()
        val viewer = ShadowDialog.getLatestDialog()
        waitFor("the image") { "GET /storage/documents/1/1/receipt.png" in server.requests }
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) { waitFor { true }; Thread.sleep(50) }
        println("SCRATCH progress=" + viewer.findViewById<View>(R.id.progress_display).visibility + " drawable=" + viewer.findViewById<ImageView>(R.id.image_diaplay).drawable + " toast=" + ShadowToast.getTextOfLatestToast())
    }
}
