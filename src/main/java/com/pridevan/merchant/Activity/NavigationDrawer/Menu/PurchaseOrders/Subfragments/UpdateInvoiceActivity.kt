/*
 * Collects an invoice number and a JPEG, PNG or PDF file, uploads the file, then sends the
 * returned url with the number to the server. The save click checks both inputs, clears saveFlag
 * and calls uploadFile. The upload's success calls saveInvoice, which calls generateInvoice on the
 * intent's GRNInvoice when no bill id was passed, and updateInvoice for that bill otherwise. Every
 * failure shows a toast and calls resetButtonFlags so the user can retry, while success finishes
 * the activity.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.obsez.android.lib.filechooser.ChooserDialog
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.ApiModel.GRNInvoice
import com.pridevan.merchant.Endpoint.ApiModel.InvoiceFileModel
import com.pridevan.merchant.Endpoint.ApiModel.UpdateInvoiceModel
import com.pridevan.merchant.Endpoint.Interface.FileUploadInterface
import com.pridevan.merchant.Endpoint.Interface.UpdateInvoiceCallback
import com.pridevan.merchant.R

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response

/**
 * Uploads an invoice file for a GRN, then generates its purchase order bill ("po_bill_id" absent)
 * or updates the bill's invoice number and file.
 */
class UpdateInvoiceActivity : AppCompatActivity() {
    private lateinit var mToolbar: Toolbar
    private lateinit var mInvoiceNo: EditText
    private lateinit var mFileName: TextView
    private lateinit var mChooseFile: Button
    private lateinit var mSave: Button

    /**
     * Null when the intent has no "po_bill_id". That null chooses the toolbar title, the success
     * toast and the generate request over the update request.
     */
    private var mBillId: Long? = null
    private lateinit var mGRNInvoice: GRNInvoice
    /**
     * Set only by the chooser callback, so saving is refused until a file is picked.
     */
    private var mFile: File? = null

    // Blocks repeated saves while the upload or the bill request is in flight
    var saveFlag = AtomicBoolean(true)

    private val api = Api()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_update_invoice)
        mToolbar = findViewById(R.id.toolbar)
        mInvoiceNo = findViewById(R.id.invoice_no)
        mFileName = findViewById(R.id.file_name)
        mChooseFile = findViewById(R.id.choose_file)
        mSave = findViewById(R.id.save)

        // GRNDetailsAdapter puts the bill id as a nullable Long, so it arrives as a Serializable.
        mBillId = intent.getSerializableExtra("po_bill_id") as Long?
        mGRNInvoice = intent.getBundleExtra("grnInvoice")!!.getParcelable<GRNInvoice>("grnInvoice")!!
        // Prefills an existing bill's number. A missing extra leaves the field empty, which save
        // then rejects as blank.
        mInvoiceNo.setText(intent.getStringExtra("po_bill_invoice_no") ?: "")

        mToolbar.title = if (mBillId == null) "Generate Invoice" else "Update Invoice"
        mToolbar.setNavigationOnClickListener { finish() }

        mChooseFile.setOnClickListener {
            checkPermission(object : NamePathCallback {
                override fun getFile(name: String, path: String) {
                    // Only the path is kept here; the file is read at upload time, so it must
                    // still exist then.
                    mFile = File(path)
                    mFileName.text = name
                }
            })
        }

        mSave.setOnClickListener {
            // While a save is in flight the flag is false and clicks are dropped silently.
            if (saveFlag.get()) {
                // isBlank also rejects a number made only of spaces, such as "   ".
                if (mInvoiceNo.text.isBlank()) {
                    mInvoiceNo.error = "Please enter the invoice number"
                    return@setOnClickListener
                }
                if (mFile == null) {
                    Toast.makeText(this, "Please choose a file", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // The flag is cleared only after both checks pass, so a validation error leaves
                // the button usable.
                saveFlag.set(false)
                uploadFile(mFile!!, object : FileUploadCallback {
                    override fun fileUploadSuccess(url: String) {
                        // The flag stays false across both requests, the upload and then the bill
                        // call.
                        saveInvoice(url)
                    }

                    override fun fileUploadError(error: Throwable) {
                        error.printStackTrace()
                        Toast.makeText(this@UpdateInvoiceActivity, "File upload failed", Toast.LENGTH_SHORT).show()
                        resetButtonFlags()
                    }

                    override fun fileUploadFailure(response: String) {
                        Toast.makeText(this@UpdateInvoiceActivity, "File upload failed", Toast.LENGTH_SHORT).show()
                        resetButtonFlags()
                    }
                })
            }
        }
    }

    /**
     * When read permission is missing, this only requests it and returns without opening the
     * chooser.
     */
    private fun checkPermission(callback: NamePathCallback) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // The activity has no onRequestPermissionsResult override, so after granting, the user
            // must tap choose file again.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 1)
        } else {
            // The pattern accepts names ending in .jpg, .jpeg, .png or .pdf: bill.jpeg passes and
            // bill.gif does not.
            ChooserDialog().with(this)
                .withFilterRegex(false, false, ".*\\.(jpe?g|png|pdf)")
                .withChosenListener { path, pathFile ->
                    callback.getFile(pathFile!!.name, path)
                }
                .build()
                .show()
        }
    }

    private fun uploadFile(file: File, callback: FileUploadCallback) {
        // The file is sent as a single part typed multipart/form-data, not with its own image or
        // PDF type.
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // The server receives the file under the form field "file", keeping its local name.
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        api.uploadFile(this, body, object : FileUploadInterface {
            override fun success(response: Response<InvoiceFileModel>) {
                // image is the stored file's url.
                callback.fileUploadSuccess(response.body()!!.image)
            }

            // Only the HTTP status message reaches the caller, not the error body.
            override fun failed(response: Response<InvoiceFileModel>) {
                callback.fileUploadFailure(response.message())
            }

            override fun error(t: Throwable) {
                callback.fileUploadError(t)
            }
        })
    }

    /**
     * The number is read after the upload ends, so an edit made during the upload is the value
     * that gets sent.
     */
    private fun saveInvoice(url: String) {
        val invoiceNo = mInvoiceNo.text.toString()
        val callback = object : UpdateInvoiceCallback {
            override fun success(response: Response<ResponseBody>) {
                Toast.makeText(this@UpdateInvoiceActivity,
                    if (mBillId == null) "Invoice generated" else "Invoice updated", Toast.LENGTH_SHORT).show()
                finish()
            }

            override fun failed(response: Response<ResponseBody>) {
                Toast.makeText(this@UpdateInvoiceActivity, "Failed to save invoice. Please try again.", Toast.LENGTH_SHORT).show()
                resetButtonFlags()
            }

            override fun error(t: Throwable) {
                t.printStackTrace()
                Toast.makeText(this@UpdateInvoiceActivity, "Failed to save invoice. Please try again.", Toast.LENGTH_SHORT).show()
                resetButtonFlags()
            }
        }
        // Copied to a local val so the null check smart-casts, which Kotlin does not allow on a
        // mutable property.
        val billId = mBillId
        if (billId == null) {
            // Changes the intent's GRNInvoice in place, and a retry after a failure writes both
            // fields again.
            mGRNInvoice.invoice_no = invoiceNo
            mGRNInvoice.file_url = url
            api.generateInvoice(this, mGRNInvoice, callback)
        } else {
            // The bill id goes both as an argument and as text inside UpdateInvoiceModel: 42 and
            // "42".
            api.updateInvoice(this, billId, UpdateInvoiceModel(url, invoiceNo, billId.toString()), callback)
        }
    }

    /**
     * Public so the callbacks can re-enable saving. Each upload and bill failure path calls it.
     */
    fun resetButtonFlags() {
        saveFlag.set(true)
    }
}
