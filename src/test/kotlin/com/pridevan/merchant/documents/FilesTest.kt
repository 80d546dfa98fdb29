/*
 * Drives one document's files screen inside a signed-in home activity under Robolectric. Each
 * check is made against both the visible rows and what the server afterwards holds: stored
 * records, file bytes and the request log. Before each test, openFiles signs in and opens the
 * files of the document whose stored records carry id 1. So files and storedFiles refer to that
 * document unless a test reopens another. The chooser helper opens the add-file dialog while
 * os.arch is overridden, then restores the JVM's own value.
 */
package com.pridevan.merchant.documents

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.google.gson.JsonObject
import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents.FilesFragment
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.CustomCameraActivity
import com.pridevan.merchant.R
import com.pridevan.merchant.support.StandInTest
import com.pridevan.merchant.support.next
import com.pridevan.merchant.support.row
import com.pridevan.merchant.support.signIn
import com.pridevan.merchant.support.waitFor
import java.io.File
import merchantstub.long
import merchantstub.obj
import merchantstub.str
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class FilesTest : StandInTest() {

    /**
     * Reassigned before every test, so no test sees an activity or fragment left by another.
     */
    private lateinit var home: HomeActivity
    private lateinit var files: FilesFragment

    @Before
    fun openFiles() {
        home = signIn()
        files = home.openFiles("Invoices", "March rent")
    }

    /**
     * Takes the first text of each row, which is the file name, since every row reads as name then
     * creation time.
     */
    private fun names() = files.mRecyclerView.rows().map { it.first() }
    /**
     * Lists document 1's stored file records in the store's order; tests that call last() rely on
     * that order.
     */
    private fun storedFiles() = server.store.all("document_files").filter { it.long("merchant_document_id") == 1L }

    /** The add-file chooser, opened as on a device whose os.arch is arch. */
    private fun chooser(arch: String): Dialog {
        // os.arch is a process-wide property, so the real value is kept here and put back below;
        // otherwise the overridden value would leak into later tests.
        val own = System.getProperty("os.arch")
        System.setProperty("os.arch", arch)
        try {
            // The click is made inside the try, so the chooser is built while the overridden value
            // is set.
            files.mAddFilesFab.performClick()
        } finally {
            // Restores the value in finally, so it comes back even when the click throws.
            System.setProperty("os.arch", own)
        }
        // The newest dialog is the one this click opened.
        return ShadowDialog.getLatestDialog()
    }
    /**
     * Files of document 1 are served beneath this base as file id, then file name; for example,
     * file 2 named agreement.pdf is at /2/agreement.pdf under it.
     */
    private val storage get() = "${server.url}/storage/documents/1"

    @Test
    fun `a document's files show name, type icon and date`() {
        // The two existing files appear in server order, each as its name and then its timestamp.
        assertEquals(listOf(listOf("receipt.png", "2024-03-01 10:05:00"), listOf("agreement.pdf", "2024-03-01 10:06:00")),
            files.mRecyclerView.rows())
        // Compares the resource id that the type icon's background was created from, so the check
        // is on which drawable the file type selected, not on pixels.
        fun icon(name: String) = shadowOf(files.mRecyclerView.row(name).findViewById<ImageView>(R.id.image_type).background).createdFromResId
        assertEquals(R.drawable.image_pic, icon("receipt.png"))
        assertEquals(R.drawable.pdf_pic, icon("agreement.pdf"))
    }

    @Test
    fun `browse offers only jpg, jpeg, png and pdf files and uploads the one picked, and a rejected upload says so`() {
        // Granting read access first means browsing goes straight to the file list instead of to a
        // permission request.
        shadowOf(home.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Writes three files to external storage. The image should be offered and uploaded, the
        // text file should be filtered out, and the empty pdf is offered but rejected on upload.
        val dir = Environment.getExternalStorageDirectory().apply { mkdirs() }
        val photo = File(dir, "meter.jpeg").apply { writeBytes(byteArrayOf(-1, -40, -1, -32, 1, 2, 3)) }
        File(dir, "notes.txt").writeText("not a document")
        File(dir, "empty.pdf").writeBytes(ByteArray(0))

        // Opens the add-file dialog, taps Browse and returns the single ListView in the
        // AlertDialog that results; it is called again for the second pick.
        fun browse(): ListView {
            files.mAddFilesFab.performClick()
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.invoice_browse).performClick()
            return (ShadowDialog.getLatestDialog() as AlertDialog).window!!.decorView.all(ListView::class.java).single()
        }

        val chooser = browse()
        // Each offered entry is read as the adapter item's string form.
        val offered = (0 until chooser.adapter.count).map { chooser.adapter.getItem(it).toString() }
        // containsAll checks only that these two are offered, not that they are the whole list.
        assertTrue(offered.containsAll(listOf("meter.jpeg", "empty.pdf")))
        assertFalse("notes.txt" in offered)
        // Clicks the row at its own position, as a tap on the list would.
        chooser.row("meter.jpeg").let { chooser.performItemClick(it, chooser.getPositionForView(it), 0) }
        files.mRecyclerView.waitRow("meter.jpeg")
        // single fails if the picked file was stored twice or not at all.
        val uploaded = storedFiles().single { it.obj("file")!!.str("s3_path")!!.endsWith("/meter.jpeg") }
        assertEquals("image/jpeg", uploaded.str("mimeType"))
        // The bytes the server holds under the stored path equal the file on disk, so the content
        // reached it unchanged.
        assertArrayEquals(photo.readBytes(), server.files[uploaded.obj("file")!!.str("s3_path")]!!.bytes)

        browse().let { it.performItemClick(it.row("empty.pdf"), it.getPositionForView(it.row("empty.pdf")), 0) }
        // The empty pdf produces only a failure toast.
        waitFor("the failure") { toasted("Upload Failed") }
        // The rejected upload adds no row, and the three earlier names keep their order.
        assertEquals(listOf("receipt.png", "agreement.pdf", "meter.jpeg"), names())
    }

    @Test
    fun `the camera option takes a photo through the camera app and uploads it`() {
        // With all three permissions granted, the camera option opens the camera activity
        // directly.
        shadowOf(home.application).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val choose = chooser("armv7l") // the option is offered on ARM devices
        // scan_layout holds the camera option.
        assertEquals(View.VISIBLE, choose.findViewById<View>(R.id.scan_layout).visibility)
        choose.findViewById<TextView>(R.id.invoice_camera).performClick()

        val camera = next<CustomCameraActivity>(home)
        // This is the capture request the camera activity started for a result.
        val capture = shadowOf(camera).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The camera app writes the photo where it was asked to, then reports success.
        val photo = byteArrayOf(-1, -40, -1, -31, 9, 8, 7)
        // Fails the test through !! if the capture intent carries no output URI.
        camera.contentResolver.openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(photo) }
        // Replies with an empty Intent, so the photo can be found only at the output URI.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
        assertTrue(camera.isFinishing)

        waitFor("the photo in the list") { names().size == 3 }
        val name = names().last()
        // The name is passed as the assertion message, so a mismatch shows what was produced.
        assertTrue(name, name.startsWith("IMG_") && name.endsWith(".jpg"))
        val uploaded = storedFiles().last()
        assertEquals("image/jpeg", uploaded.str("mimeType"))
        assertArrayEquals(photo, server.files[uploaded.obj("file")!!.str("s3_path")]!!.bytes)
    }

    @Test
    fun `on a 64-bit ARM device the camera option shows, and without camera permission it asks for it instead of opening the camera`() {
        // CAMERA is deliberately left ungranted.
        shadowOf(home.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val choose = chooser("aarch64")
        assertEquals(View.VISIBLE, choose.findViewById<View>(R.id.scan_layout).visibility)
        choose.findViewById<TextView>(R.id.invoice_camera).performClick()
        // Without CAMERA, the click produces a permission request.
        assertTrue(Manifest.permission.CAMERA in shadowOf(home).lastRequestedPermission.requestedPermissions)
        // The permission request is itself started as an activity, so it is consumed from the
        // started queue here.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).nextStartedActivity.action)
        // Nothing else is queued after the request, so the camera was not opened.
        assertEquals(null, shadowOf(home).peekNextStartedActivity())
    }

    @Test
    fun `a document's second page of files loads once, keeps the list's place, and nothing is asked for after it`() {
        // Adds twenty pdf records, numbered 3 to 22, to document 1, so it holds 22 files.
        for (n in 3..22) server.store.insert("document_files", JsonObject().apply {
            addProperty("merchant_document_id", 1); addProperty("mimeType", "application/pdf"); addProperty("createdAt", "2024-03-02 10:00:00")
            add("file", JsonObject().apply { addProperty("s3_link", "s3://merchant-documents/documents/1/$n/page$n.pdf"); addProperty("s3_path", "documents/1/$n/page$n.pdf") })
        })
        // Reloads the list so the new records are fetched from the first page.
        files.onRefresh()
        // The first page holds 20 of the 22 files.
        waitFor("page 1") { files.mRecyclerView.adapter!!.itemCount == 20 }
        // pageThrough scrolls until 22 rows are present; it is given the count of document-file
        // GETs and a check on currentPage to watch while paging.
        files.mRecyclerView.pageThrough(22, { server.requests.count { it == "GET /api/v1/merchant/document-file" } }) { files.currentPage != 2 }
        // The second page's rows are appended after the first page's, in the same order.
        assertEquals(listOf("receipt.png", "agreement.pdf") + (3..22).map { "page$it.pdf" }, names())
    }

    @Test
    fun `after a cancelled photo, a photo taken in another document is uploaded once, to that document`() {
        shadowOf(home.application).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The first pass cancels a capture in document 1; the second pass reopens on another
        // document and takes a photo there.
        for (result in listOf(Activity.RESULT_CANCELED, Activity.RESULT_OK)) {
            if (result == Activity.RESULT_OK) files = home.openFiles("Invoices", "Electricity bill")
            files.mAddFilesFab.performClick()
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.invoice_camera).performClick()
            val camera = next<CustomCameraActivity>(home)
            val capture = shadowOf(camera).nextStartedActivityForResult
            // The camera app writes a photo only when one is taken.
            if (result == Activity.RESULT_OK) camera.contentResolver.openOutputStream(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(byteArrayOf(-1, -40, -1, -31)) }
            // On the cancelled pass nothing was written to the output URI.
            shadowOf(camera).receiveResult(capture.intent, result, Intent())
            // Lets the result be handled before the next pass starts.
            idle()
        }
        // names now reads the second document's list, which had no files before the photo.
        waitFor("the photo in the list") { names().size == 1 }
        // Document 1 still has only its two original records, and the one photo is stored once,
        // under document 2.
        assertEquals(listOf(1L, 1L, 2L), server.store.all("document_files").map { it.long("merchant_document_id") })
    }

    @Test
    fun `an image shows in the viewer, a pdf opens in a pdf app, and a download is handed to the download manager`() {
        // Tapping an image's row opens a viewer dialog that fetches the image itself.
        files.mRecyclerView.row("receipt.png").findViewById<View>(R.id.file_layout).performClick()
        val viewer = ShadowDialog.getLatestDialog()
        waitFor("the image") { "GET /storage/documents/1/1/receipt.png" in server.requests }
        // The viewer's progress view is hidden once the image has loaded.
        waitWithClock("the image shown") { viewer.findViewById<View>(R.id.progress_display).visibility == View.GONE }
        assertTrue(viewer.findViewById<ImageView>(R.id.image_diaplay).drawable != null)

        // Tapping a pdf instead hands it to an external app through a view intent.
        files.mRecyclerView.row("agreement.pdf").findViewById<View>(R.id.file_layout).performClick()
        waitFor("the pdf app") { shadowOf(home).peekNextStartedActivity() != null }
        val pdf = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, pdf.action)
        assertEquals("application/pdf", pdf.type)
        // The pdf URL is the storage base, then file id 2, then the name.
        assertEquals("$storage/2/agreement.pdf", pdf.dataString)

        files.mRecyclerView.row("agreement.pdf").findViewById<View>(R.id.download_file).performClick()
        val downloads = shadowOf(home.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        waitFor("the download") { downloads.requestCount == 1 }
        val request = shadowOf(downloads.getRequest(0))
        assertEquals("$storage/2/agreement.pdf", request.uri.toString())
        // The download title is "Merchant " followed by the file name.
        assertEquals("Merchant agreement.pdf", request.title.toString())
    }

    @Test
    fun `deleting a file after confirming reloads the list without it`() {
        // Deleting goes through a confirmation dialog, and only its yes button removes the file.
        files.mRecyclerView.row("receipt.png").findViewById<View>(R.id.delete_file).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.yes).performClick()
        waitFor("the list without it") { names() == listOf("agreement.pdf") }
        // Only the record with id 2 is left for document 1.
        assertEquals(listOf(2L), storedFiles().map { it.long("id") })
    }
}
