/*
 * Shows one goods-received transfer order as a full-screen dialog, with its header fields, the
 * list of items, tax and totals, and the due amount when a bill is attached. When the bill has a
 * file, a progress button starts one of two download paths. Paths containing
 * "/purchase-order-bills/" are fetched with downloadS3File and handed to DownloadTaskFromIS. Any
 * other path is first resolved by getInvoiceURL, and the returned url goes to DownloadTask. The
 * top-level helpers post a notification whose tap opens a downloaded file through an ACTION_VIEW
 * intent.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.Dialogs

import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.abdularis.buttonprogress.DownloadButtonProgress
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.Adapter.GRNItemsAdapter
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.ApiModel.GRNModel
import com.pridevan.merchant.Endpoint.ApiModel.InvoiceURLModel
import com.pridevan.merchant.Endpoint.Interface.InvoiceURLCallback
import com.pridevan.merchant.Endpoint.Interface.S3DownloadCallback
import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.SupportUtils
import com.pridevan.merchant.Utilities.Utils

import java.io.File

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * Uses the AppTheme style for the whole dialog, and creates its own Api instance for the invoice
 * requests.
 */
class GRNDetailsDialog(private val mContext: Context, private val mGRN: GRNModel.Data.TransferOrder) : Dialog(mContext, R.style.AppTheme) {
    private val api: Api = Api()
    /**
     * These lateinit views are bound only in initViews, so reading any of them before onCreate
     * runs throws UninitializedPropertyAccessException.
     */
    private lateinit var mToolbar: Toolbar
    private lateinit var mVendor: TextView
    private lateinit var mDestination: TextView
    private lateinit var mReceivedDate: TextView
    private lateinit var mCreatedBy: TextView
    private lateinit var mBillStatus: TextView
    private lateinit var mNotes: TextView
    private lateinit var mInvoiceNo: TextView
    private lateinit var mInvoiceLabel: TextView
    private lateinit var mDownloadFile: DownloadButtonProgress
    private lateinit var mGRNItemsRecycler: RecyclerView
    private lateinit var mTax: TextView
    private lateinit var mTotalAmount: TextView
    private lateinit var mTotalDueAmount: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initViews must run first because it calls setContentView and binds every view that
        // initAdapter and the lines below use.
        initViews()
        initAdapter()

        mToolbar.setNavigationOnClickListener { dismiss() }

        mVendor.text = mGRN.supplier.name
        mDestination.text = mGRN.to_location.name
        mReceivedDate.text = Utils.formatCompleteLocalTime(mContext, mGRN.processed_at)
        mCreatedBy.text = mGRN.created_by.name
        mBillStatus.text = mGRN.payment_status.capitalize()
        mNotes.text = mGRN.notes
        val purchaseOrderBill = mGRN.purchase_order_bill
        // A missing bill shows "NA" here, and the same null check later hides the download
        // controls and the due amount.
        val invoiceNo = purchaseOrderBill?.invoice_no ?: "NA"
        mInvoiceNo.text = invoiceNo

        var totalAmount = 0.0
        var totalTax = 0.0

        // With an empty item list, both the tax and the total stay at 0.0.
        for (item in mGRN.items) {
            totalTax += item.tax
        }
        for (item in mGRN.items) {
            // Each line adds qty times price, plus tax, minus discount. For example, two items
            // with qty 2, price 10, tax 1 and discount 0.5 give 20.5 each, a total of 41.0 and tax
            // of 2.0. Tax is therefore counted both in the tax line and in the total.
            totalAmount += (item.qty * item.buying_price) + item.tax - item.discount
        }

        mTax.text = "Tax: ${Utils.formatAmount(SupportUtils.getCurrencyCode(mContext), totalTax)}"
        mTotalAmount.text = "Total Amount: ${Utils.formatAmount(SupportUtils.getCurrencyCode(mContext), totalAmount)}"

        if (purchaseOrderBill != null) {
            val fileUrl = purchaseOrderBill.file_url
            if (fileUrl != null) {
                mInvoiceLabel.visibility = View.VISIBLE
                mDownloadFile.visibility = View.VISIBLE
                // These locals are captured by the listener so that onCancelButtonClick can reach
                // the task created by the last idle click. Before any click, both are null.
                var downloadTask: DownloadTask? = null
                var downloadTaskFromIS: DownloadTaskFromIS? = null

                mDownloadFile.addOnClickListener(object : DownloadButtonProgress.OnClickListener {
                    override fun onIdleButtonClick(view: View?) {
                        mDownloadFile.setIndeterminate()
                        // Files under purchase-order-bills are downloaded from S3; others are resolved to a download URL first
                        if (mGRN.purchase_order_bill!!.file_url!!.contains("/purchase-order-bills/")) {
                            // substringAfter keeps the text after the first match, so
                            // "x/purchase-order-bills/inv.pdf" gives "inv.pdf". The key goes to
                            // the task, while the full URL goes to the request.
                            val fileKey = mGRN.purchase_order_bill!!.file_url!!.substringAfter("/purchase-order-bills/")
                            val task = DownloadTaskFromIS(mContext, fileKey, mDownloadFile).also { downloadTaskFromIS = it }
                            api.downloadS3File(context, mGRN.purchase_order_bill?.file_url!!, object : S3DownloadCallback {
                                override fun success(responseBody: ResponseBody) {
                                    // The task holding the key is created before the request, so
                                    // the response body always has a task to consume it, unless
                                    // the download was cancelled meanwhile.
                                    if (!task.isCancelled) task.execute(responseBody)
                                }

                                // Failure and error show the same toast and leave the button state
                                // as it is.
                                override fun failed(responseBody: ResponseBody) {
                                    Toast.makeText(mContext, "File download failed", Toast.LENGTH_SHORT).show()
                                }

                                override fun error(t: Throwable?) {
                                    t?.printStackTrace()
                                    Toast.makeText(mContext, "File download failed", Toast.LENGTH_SHORT).show()
                                }
                            })
                        } else {
                            val task = DownloadTask(mContext, mDownloadFile).also { downloadTask = it }
                            api.getInvoiceURL(mContext, mGRN.purchase_order_bill!!.file_url!!, object : InvoiceURLCallback {
                                override fun success(response: Response<InvoiceURLModel>) {
                                    // The task receives the url string from the response body
                                    // rather than the original file path.
                                    if (!task.isCancelled) task.execute(response.body()!!.url)
                                }

                                // Both the failed and error callbacks return the button to idle so
                                // another click can retry.
                                override fun failed(response: Response<InvoiceURLModel>) {
                                    mDownloadFile.setIdle()
                                }

                                override fun error(t: Throwable?) {
                                    mDownloadFile.setIdle()
                                    t?.printStackTrace()
                                }
                            })
                        }
                    }

                    // A click on a finished download does nothing.
                    override fun onFinishButtonClick(view: View?) {}

                    // The safe calls skip a task that was never created. Because the success
                    // callbacks check isCancelled, a response that arrives after cancel does not
                    // execute the task.
                    override fun onCancelButtonClick(view: View?) {
                        downloadTask?.cancel(true)
                        downloadTaskFromIS?.cancel(true)
                        mDownloadFile.setIdle()
                    }
                })
            } else {
                mInvoiceLabel.visibility = View.GONE
                mDownloadFile.visibility = View.GONE
            }

            // The due amount depends only on the bill being present, not on whether it has a file.
            mTotalDueAmount.visibility = View.VISIBLE
            mTotalDueAmount.text = "Total Due Amount: ${Utils.formatAmount(SupportUtils.getCurrencyCode(mContext), purchaseOrderBill.due_amount)}"
        } else {
            mTotalDueAmount.visibility = View.GONE
        }
    }

    private fun initViews() {
        setContentView(R.layout.layout_grn_details)
        mToolbar = findViewById(R.id.toolbar)
        mVendor = findViewById(R.id.vendor)
        mDestination = findViewById(R.id.destination)
        mReceivedDate = findViewById(R.id.receive_date)
        mCreatedBy = findViewById(R.id.created_by)
        mBillStatus = findViewById(R.id.bill_status)
        mNotes = findViewById(R.id.notes)
        mInvoiceNo = findViewById(R.id.invoice_number)
        mInvoiceLabel = findViewById(R.id.invoice_label)
        mDownloadFile = findViewById(R.id.invoice_download)
        mGRNItemsRecycler = findViewById(R.id.grn_items_recycler)
        mTax = findViewById(R.id.tax)
        mTotalAmount = findViewById(R.id.total_amount)
        mTotalDueAmount = findViewById(R.id.total_due_amount)
    }

    private fun initAdapter() {
        mGRNItemsRecycler.layoutManager = LinearLayoutManager(mContext)
        // The adapter gets its own ArrayList copy of the items.
        mGRNItemsRecycler.adapter = GRNItemsAdapter(mContext, ArrayList(mGRN.items))
    }
}

/**
 * Builds an intent that opens the file, makes sure channel "7070" exists, and posts a notification
 * titled "File Downloaded" whose text is the file name after the last "/". setAutoCancel removes
 * the notification when it is tapped.
 */
fun showNotification(context: Context,filePath:String) {

    // Request code 0 is used for every call, so each call reuses the same PendingIntent slot.
    val pendingIntent = PendingIntent.getActivity(
        context, 0, getOpenFileIntent(context, filePath), 0
    )
    createNotificationChannel(context)
    val builder = NotificationCompat.Builder(context, "7070")
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle("File Downloaded")
        .setContentText(filePath.substringAfterLast("/"))
        .setChannelId("7070")
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        .setContentIntent(pendingIntent)
        .setAutoCancel(true)

    // The id is always 1001, so each new notification replaces the previous one instead of
    // stacking.
    val notificationId = 1000 + 1
    with(NotificationManagerCompat.from(context)) {
        notify(notificationId, builder.build())
    }
}

/**
 * Notification channels exist only from API 26. On earlier versions nothing is created, and the
 * channel id passed to the builder is ignored there. Creating a channel that already exists does
 * not make a second one.
 */
private fun createNotificationChannel(context: Context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel =
            NotificationChannel("7070", "MERCHANT_APP", importance).apply {
                description = "MERCHANT_APP"
            }

        val notificationManager: NotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }
}


/**
 * Turns a file path into a view intent whose MIME type is derived from the file extension.
 */
private fun getOpenFileIntent(context: Context, filePath: String): Intent {
    // Create a file object from the file path
    val file = File(filePath)

    // Get the URI for the file
    val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        FileProvider.getUriForFile(context, context.applicationContext.packageName + ".provider", file)
    else
        Uri.fromFile(file)
    // This grant targets the app's own package; the viewer app gets access through the flags set
    // on the intent.
    context.grantUriPermission(context.applicationContext.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // "bill.pdf" gives "pdf", which maps to "application/pdf". A path without a dot returns the
    // whole path here, and an unknown extension makes the type null.
    val extension = filePath.substringAfterLast(".")
    val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)

    val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, type)
        // Without the read grant, the app that handles ACTION_VIEW could not open the content URI.
        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
    }

    return intent
}
