/*
 * A fragment that lists the files of the document given by documentId, loaded page by page through
 * api.getFilesFromDocument with GetFilesCallback receiving this fragment. Swipe-to-refresh and
 * each successful upload clear filesList and request page 1 again, while scroll(page) installs a
 * listener that asks for the next page once the end of the list is reached. The floating button
 * opens a dialog with two routes: a file chooser guarded by a storage permission check, or
 * CustomCameraActivity, whose result comes back as an "image-url" broadcast. Both routes end in
 * uploadSelectedFile. onAttach must have stored a HomeActivity in mContext before onCreateView
 * runs, because almost every method reads it.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents

import android.Manifest
import android.app.Dialog
import android.app.Fragment
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.obsez.android.lib.filechooser.ChooserDialog
import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.CustomCameraActivity
import com.pridevan.merchant.Adapter.DocumentsAdapter.FileAdapter
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.DocumentInterface.UploadSelectedFileInterface
import com.pridevan.merchant.Endpoint.DocumentsModel.GetFilesResponse
import com.pridevan.merchant.R

import java.io.File
import java.util.ArrayList

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response

/**
 * The host must be a HomeActivity. Under any other host mContext stays uninitialized, and the
 * first read of it in onCreateView throws.
 */
class FilesFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Used for two things: it selects which document's files are listed, and it is sent as the
     * text part of every upload. It is 0 until a caller sets it.
     */
    public var documentId = 0

    lateinit var mContext: HomeActivity
    lateinit var mToolbar: androidx.appcompat.widget.Toolbar
    lateinit var mRecyclerView: androidx.recyclerview.widget.RecyclerView
    lateinit var mSwipeRefreshLayout: androidx.swiperefreshlayout.widget.SwipeRefreshLayout
    lateinit var mAddFilesFab: FloatingActionButton
    lateinit var mNoFilesLayout: RelativeLayout
    lateinit var mProgressLayout: RelativeLayout
    var api: Api = Api()
    lateinit var adapter: FileAdapter
    lateinit var mLayoutManager: LinearLayoutManager
    lateinit var mBottomProgress: LinearLayout


    /**
     * While lastPageCount stays 1, the scroll listener never requests a page after page 1.
     * currentPage records the highest page already requested, so one page is not fetched twice.
     */
    public var lastPageCount = 1
    public var currentPage = 1
    public var documentName = ""
    /**
     * Holds the path of the file most recently picked in the chooser.
     */
    var pathFile = ""

    /**
     * mContext is assigned only when the host is a HomeActivity. With any other host it is left
     * unset.
     */
    public override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (context is HomeActivity) {
            this.mContext = context
        }
    }

    /**
     * This request code goes with the camera and storage permission request made from the scan
     * dialog.
     */
    var ZXING_CAMERA_PERMISSION = 999

    /**
     * Stays null until onCreateView builds the receiver.
     */
    var myReceiver: BroadcastReceiver? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_files, container, false)
        initialization(view)
        // Hides the activity's toolbar, because this fragment shows its own mToolbar with the
        // document name.
        mContext.mToolbarLayout.visibility = View.GONE

        mToolbar.setNavigationOnClickListener {
            // The back arrow pops only when the back stack has entries. The !! throws if the
            // fragment is no longer attached to a manager.
            if (fragmentManager!!.backStackEntryCount > 0) {
                fragmentManager!!.popBackStackImmediate()
            }
        }

        mToolbar.title = documentName

        mSwipeRefreshLayout.setOnRefreshListener(this)

        // The list is cleared before page 1 is requested, so the first page does not land after
        // stale entries.
        filesList.clear()
        getFilesList(1)

        adapter = FileAdapter()

        try {

            // This receiver is built once per view and registered only on a camera tap. An intent
            // without extras gives a toast and unregisters the receiver as well.
            myReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {

                    // A broadcast with a null intent throws here, because intent is read with !!.
                    val extras: Bundle? = intent!!.extras
                    if (extras != null) {
                        val path = extras.getString("filepath");
                        var file = File(path);
                        uploadSelectedFile(file);
                        mContext.unregisterReceiver(myReceiver)
                    } else {
                        Toast.makeText(
                            mContext,
                            "Image Not Captured",
                            Toast.LENGTH_SHORT
                        ).show()
                        mContext.unregisterReceiver(myReceiver)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }


        mAddFilesFab.setOnClickListener {
            ScanDocument()
        }

        return view
    }

    /**
     * Builds and shows the choose dialog. Each option is wired inside this method, and the camera
     * option also relies on myReceiver having been built in onCreateView.
     */
    private fun ScanDocument() {
        val cDialog = Dialog(mContext)
        cDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        cDialog.setContentView(R.layout.choose_dialog)

        cDialog.show()

        val browse_invoice =
            cDialog.findViewById(R.id.invoice_browse) as TextView
        val browse_invoice_camera =
            cDialog.findViewById(R.id.invoice_camera) as TextView
        val scanLayout = cDialog.findViewById(R.id.scan_layout) as LinearLayout
        // The scan option is only shown on ARM devices
        try {
            // The first three characters of os.arch, lowercased, must equal "arm", or os.arch is
            // 64-bit ARM's "aarch64". For example, "armv7l" and "aarch64" show the scan option,
            // while "x86_64" gives "x86", which hides it. A value shorter than three characters
            // throws, and the layout's own visibility is kept.
            val arch = System.getProperty("os.arch")
            val sub = arch.substring(0, 3)
            val sub1 = sub.lowercase()
            if (sub1 == "arm" || arch.lowercase() == "aarch64") {
                scanLayout.visibility = View.VISIBLE
            } else {
                scanLayout.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The dialog is dismissed before the permission check, so a denied permission still leaves
        // it closed.
        browse_invoice.setOnClickListener {
            try {
                cDialog.dismiss()
                // The path from the chooser is stored in pathFile and then uploaded straight away,
                // with no confirmation step.
                val callback = object : getNamePath {
                    override fun getFile(name: String, path: String) {
                        pathFile = path
                        var file = File(pathFile)
                        uploadSelectedFile(file)
                    }
                }
                checkPermission(callback)
            } catch (e: Exception) {
                e.printStackTrace()

            }
        }

        browse_invoice_camera.setOnClickListener {
            // Permissions are requested when any of CAMERA, WRITE_EXTERNAL_STORAGE and
            // READ_EXTERNAL_STORAGE is missing.
            if (ContextCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                    mContext,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // When permissions are missing, the user is only asked for them and the dialog
                // stays open. The camera starts on a later tap, once all three permissions are
                // granted.
                ActivityCompat.requestPermissions(
                    mContext,
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    ZXING_CAMERA_PERMISSION
                )
            } else {
                cDialog.dismiss()
                try {
                    var intent = Intent(mContext, CustomCameraActivity::class.java)
                    // These extras are read by CustomCameraActivity, whose handling is not part of
                    // this file.
                    intent.putExtra("is_capture", true)
                    intent.putExtra("file_data", "content://media/external/images/media/6422")
                    ContextCompat.startActivity(mContext, intent, null)
                    // The receiver is registered only after the camera activity starts. From
                    // Android 13 it is not exported, so only this app's "image-url" broadcasts
                    // reach it.
                    var intentFilter = IntentFilter("image-url")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        mContext.registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
                    } else {
                        mContext.registerReceiver(myReceiver, intentFilter)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * If READ_EXTERNAL_STORAGE is missing, it requests that permission with request code 1 and
     * returns without opening the chooser, so the user has to pick Browse again. Otherwise the
     * callback is wrapped in ChooseFileCallback and passed to the chooser.
     */
    public fun checkPermission(callback: getNamePath) {
        if (ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                mContext,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                1
            )
        } else {
            uploadInvoiceFile(ChooseFileCallback(callback))
        }
    }

    /**
     * Opens the file chooser and hands each chosen file's name and path to callback. Errors while
     * building or showing the chooser are only printed.
     */
    public fun uploadInvoiceFile(callback: getNamePath) {
        try {
            // The regex admits names ending in .jpg, .jpeg, .png or .pdf. For example, "bill.jpeg"
            // and "scan.pdf" are listed, while "photo.gif" is not.
            val chooserDialog: ChooserDialog = ChooserDialog().with(mContext)
                .withFilterRegex(false, true, ".*\\.(jpe?g|png|pdf)")
                .withChosenListener { path, pathFile ->
                    this.pathFile = path

                    callback.getFile(pathFile!!.name, path)

                }
                .build()
            chooserDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Shows a modal progress dialog, sends the file to the server as a multipart request, and on
     * success reloads the list from page 1. On failure it dismisses the dialog and shows a toast.
     */
    public fun uploadSelectedFile(file: File) {

        val dDialog = Dialog(mContext)
        dDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dDialog.setContentView(R.layout.upload_progress)
        // A touch outside cannot close the dialog. Only the success and failure callbacks dismiss
        // it.
        dDialog.setCanceledOnTouchOutside(false)

        dDialog.show()

        try {
            // The id is sent as plain text. For example, documentId 42 becomes the part body "42".
            val documentIdText = documentId.toString()
            val description =
                RequestBody.create(MediaType.parse("multipart/form-data"), documentIdText)


            // The file part is sent under the form field name "file", carrying the file's own
            // name, so an upload of "bill.pdf" arrives as "bill.pdf".
            val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            val body = MultipartBody.Part.createFormData(
                "file", file.name, requestFile
            )

            api.uploadFilesSelected(mContext, body, description, object : UploadSelectedFileInterface {
                override fun success(response: Response<ResponseBody>) {
                    dDialog.dismiss()
                    // The list is cleared and the full-screen progress layout is shown before page
                    // 1 is requested again, so the new upload appears in a fresh first page.
                    filesList.clear()
                    mProgressLayout.visibility = View.VISIBLE
                    getFilesList(1)
                }

                override fun failed(response: Response<ResponseBody>) {
                    dDialog.dismiss()
                    Toast.makeText(mContext, "Upload Failed", Toast.LENGTH_SHORT).show()
                }

            })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called with the chosen file's name and its path.
     */
    public interface getNamePath {

        fun getFile(name: String, path: String)
    }

    /**
     * Forwards each getFile call unchanged to the callback it wraps.
     */
    private class ChooseFileCallback(chosenCallback: getNamePath) : getNamePath {

        private lateinit var callback: getNamePath

        init {

            this.callback = chosenCallback
        }

        override fun getFile(name: String, path: String) {
            this.callback.getFile(name, path)

        }
    }

    /**
     * Binds every view-backed lateinit field. onCreateView calls it first, before any of those
     * fields are used.
     */
    private fun initialization(view: View) {
        mToolbar = view.findViewById(R.id.files_toolbar)
        mRecyclerView = view.findViewById(R.id.files_recyclerview)
        mSwipeRefreshLayout =
            view.findViewById(R.id.files_refresh)
        mAddFilesFab = view.findViewById(R.id.files_fab)
        mNoFilesLayout = view.findViewById(R.id.no_files_layout)
        mProgressLayout = view.findViewById(R.id.files_progress)
        mBottomProgress = view.findViewById(R.id.files_bottom_progress)
    }

    /**
     * Swipe refresh shows the spinner, empties the list, and requests page 1 again.
     */
    override fun onRefresh() {
        filesList.clear()
        mSwipeRefreshLayout.isRefreshing = true
        getFilesList(1)
    }

    /**
     * Pages are added to this list as they arrive. It is cleared whenever page 1 is requested
     * again.
     */
    var filesList: ArrayList<GetFilesResponse.Data.DocumentFile> = ArrayList()

    /**
     * The response goes to GetFilesCallback, which receives this fragment. Only exceptions thrown
     * while starting the request are caught here, and they produce a toast.
     */
    fun getFilesList(page: Int) {
        try {
            api.getFilesFromDocument(
                mContext,
                documentId,
                page,
                GetFilesCallback(this)
            )
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(mContext, "Something went wrong!! Please try again later", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Every call replaces the list's listener with one that keeps this page. A listener for page 2
     * requests page 3, once, and only when page 2 is not the last page. mLayoutManager must be
     * assigned before the first downward scroll, or the lateinit read throws.
     */
    public fun scroll(page: Int) {
        try {
            mRecyclerView.clearOnScrollListeners()
            mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                var visibleItemCount: Int = 0
                var totalItemCount: Int = 0
                var pastVisiblesItems: Int = 0

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Upward scrolls and horizontal scrolls are ignored.
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = mLayoutManager.childCount
                        totalItemCount = mLayoutManager.itemCount
                        pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition()


                        // This fires when the last item is on screen. For example, 10 visible
                        // children starting at position 40 with 50 items gives 50 >= 50. While
                        // the next page loads, currentPage is already past page.
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount && page < lastPageCount && currentPage == page) {
                            // currentPage is advanced before the request is made, so further
                            // scroll events during loading fail the currentPage == page check.
                            currentPage = page + 1
                            getFilesList(currentPage)
                        }
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks the API to delete one file by its id. The result reaches the caller's callback through
     * DeleteFileCallback, and an exception while starting the request shows a toast instead.
     */
    public fun deleteSelectedFile(fileId: Int,callback: DeleteSuccessInterface) {
        try {
            api.deleteDocumentFile(mContext, fileId, DeleteFileCallback(callback))
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(mContext, "Something went wrong!! Please try again later", Toast.LENGTH_SHORT).show()
        }
    }

}
