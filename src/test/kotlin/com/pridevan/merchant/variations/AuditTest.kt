/*
 * Drives the audit flow under Robolectric. The audit entry in a variation's popup opens
 * BatchesActivity, and a batch row opens AuditActivity, where answered scans tick rows and lower
 * the not-scanned count. ticked reads a row's status icon through its shadow drawable, so a row
 * counts as ticked only when that icon came from stock_sold. The test also checks the
 * leave-confirmation dialog. Finally, after the stored inventory rights are narrowed, it checks
 * that the audit entry is hidden.
 */
package com.pridevan.merchant.variations

import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.pridevan.merchant.Activity.AuditActivity
import com.pridevan.merchant.Activity.BatchesActivity
import com.pridevan.merchant.R
import com.pridevan.merchant.support.StandInTest
import com.pridevan.merchant.support.next
import com.pridevan.merchant.support.prefs
import com.pridevan.merchant.support.row
import com.pridevan.merchant.support.signIn
import com.pridevan.merchant.support.texts
import com.pridevan.merchant.support.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

class AuditTest : StandInTest() {

    /**
     * A row is ticked only when its audit_status image was created from the stock_sold drawable
     * resource; any other icon reads as not ticked.
     */
    private fun AuditActivity.ticked(barcode: String): Boolean =
        shadowOf(mAuditList.row(barcode).findViewById<ImageView>(R.id.audit_status).drawable).createdFromResId == R.drawable.stock_sold

    @Test
    fun `the audit right offers a variation's batches, whose audit ticks scans and lowers the not-scanned count`() {
        signIn()
        val variations = openVariations()
        variations.pick("250 g", R.id.audit)
        val batches = next<BatchesActivity>(variations)
        val list = batches.findViewById<ListView>(R.id.batches)
        // Batches load asynchronously, so the test polls until both rows are listed before reading
        // any of them.
        waitFor("the batches") { list.adapter.count == 2 }
        // Batch 102 shows its id, sold count and total quantity in that order: 102, 0 sold, 3 in
        // all.
        assertEquals(listOf("102", "0", "3"), listOf(R.id.batch_id, R.id.batch_sold, R.id.batch_totalqty).map { list.row("102").findViewById<TextView>(it).text.toString() })
        list.row("101").performClick()

        val audit = next<AuditActivity>(batches)
        waitFor("the batch items") { audit.mAuditList.adapter.count == 4 }
        assertEquals("250 g", audit.mToolbar.subtitle)
        // Of the four items in batch 101, two start as not scanned; CH250-101-01 is already shown
        // as SOLD.
        assertEquals("2", audit.mNotScanedCount.text.toString())
        assertEquals(listOf("CH250-101-01", "SOLD"), texts(audit.mAuditList.row("CH250-101-01")))
        assertFalse(audit.ticked("CH250-101-03"))

        // scan answers the scanner launch, so the audit button must be clicked first to start it,
        // once per scan.
        audit.mAuditButtonLayout.performClick()
        scan(audit, "CH250-101-03")
        assertTrue(audit.ticked("CH250-101-03"))
        assertEquals("1", audit.mNotScanedCount.text.toString())
        audit.mAuditButtonLayout.performClick()
        // A barcode that is not in the batch changes nothing, so the count stays at 1.
        scan(audit, "CH250-999-99")
        assertEquals("1", audit.mNotScanedCount.text.toString())

        // Back first shows a confirm dialog: cancel_process keeps the screen open, while process
        // lets it finish.
        audit.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.cancel_process).performClick()
        assertFalse(audit.isFinishing)
        audit.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.process).performClick()
        assertTrue(audit.isFinishing)

        // With the inventory rights stored as read and update only, a freshly opened variation
        // screen no longer shows the audit entry in the row's popup.
        prefs("inventory").edit().putString("inventory", "[\"read\", \"update\"]").commit()
        openVariations().mVariationItemListView.row("250 g").findViewById<View>(R.id.more).performClick()
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().menu.findItem(R.id.audit).isVisible)
    }
}
