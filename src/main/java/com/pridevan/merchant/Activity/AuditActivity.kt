/*
 * Runs an inventory audit for one batch: it fetches the batch's items from the server, shows them
 * twenty at a time in a list, and lets the user scan barcodes to tick items off. The success
 * callback of the fetch fills list and unscannedBarcodes, then pageLimit hands a slice of list to
 * the adapter and scrollEvent installs the paging listener. Scan results return through
 * onActivityResult, which passes the barcode to the adapter and shrinks unscannedBarcodes,
 * refreshing the counter. Leaving through the toolbar arrow or the back key first goes through a
 * confirmation dialog.
 */
package com.pridevan.merchant.Activity

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import com.pridevan.merchant.Adapter.AuditAdapter
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.ApiModel.BatchReportModel
import com.pridevan.merchant.Endpoint.Interface.BatchReportInterface
import com.pridevan.merchant.R

import retrofit2.Response

class AuditActivity : AppCompatActivity() {

    lateinit var mToolbar: Toolbar
    lateinit var mAuditButtonLayout: LinearLayout
    lateinit var adapter: AuditAdapter
    lateinit var mAuditList: ListView
    lateinit var mNoBatchItemsLayout: LinearLayout
    lateinit var mNotScanedCount: TextView
    /**
     * Offset of the first item on the page currently shown, moved forward in steps of 20 by the
     * scroll listener.
     */
    var page = 0


    /**
     * Holds the activity itself and is used as the context for dialogs, toasts, the API call and
     * the adapter.
     */
    var mContext: Context = this

    val ZXING_CAMERA_PERMISSION = 1

    var api = Api()
    /**
     * Every item of the batch in the order returned; each page is a slice of this list taken by
     * pageItems.
     */
    var list = ArrayList<BatchReportModel.Data.ItemBatch>()
    /**
     * Barcodes of items whose isSold is false and that have not yet been scanned; its size is the
     * number shown by updateCounter.
     */
    var unscannedBarcodes = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audit)

        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar?.title = "Inventory Audit"
        mToolbar.visibility = View.VISIBLE
        mToolbar.setNavigationIcon(R.drawable.white_left_arrow)

        // The arrow opens the exit dialog; confirming dismisses it and finishes the activity,
        // while cancelling only dismisses it.
        mToolbar.setNavigationOnClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                val dialog = Dialog(mContext)
                dialog.setContentView(R.layout.audit_exit_dialog)
                dialog.show()
                val cancel: Button = dialog.findViewById<Button>(R.id.cancel_process)
                val process: Button = dialog.findViewById<Button>(R.id.process)
                process.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                        this@AuditActivity.finish()
                    }
                })
                cancel.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                    }
                })
            }
        })


        val mProgress = findViewById<LinearLayout>(R.id.audit_progress)

        mAuditButtonLayout = findViewById(R.id.audit_button_layout)
        mNoBatchItemsLayout = findViewById(R.id.no_batch_items)
        mAuditList = findViewById(R.id.audit_list)
        mNotScanedCount = findViewById(R.id.count_notscaned)
        adapter = AuditAdapter()

        // Camera permission is requested up front when missing, since the scanner needs the
        // camera; the scan button is wired either way.
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.CAMERA), ZXING_CAMERA_PERMISSION
            )
        }
        // A tap starts a ZXing scan on camera 0 with the portrait capture activity, accepting any
        // barcode format; the result arrives in onActivityResult.
        mAuditButtonLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    var integrator = IntentIntegrator(this@AuditActivity)
                    integrator.setPrompt("scan a barcode")
                    integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                    integrator.setCameraId(0);
                    integrator.setCaptureActivity(CaptureActivityPortrait::class.java)
                    integrator.setOrientationLocked(false);
                    integrator.initiateScan();

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })

        // The activity must be started with extras holding a numeric "batchId"; missing extras
        // throw here, outside the try below.
        val batchNo: String? = intent.extras!!.getString("batchId")

        // Without a network the request is skipped, so the progress view stays visible and the
        // list stays empty.
        if (isNetworkConnected()) {
            try {
                api.getItemBatchReport(
                    mContext,
                    batchNo!!.toInt(), object : BatchReportInterface {
                        // Hides the progress view, shows the variation name as toolbar subtitle,
                        // copies each returned item into list and collects the barcodes of unsold
                        // ones.
                        override fun success(response: Response<BatchReportModel>) {
                            mProgress.visibility = View.GONE
                            val itemBatch = response.body()!!.data
                            val qty = itemBatch!!.item!!.qty
                            val name = itemBatch!!.item!!.variation!!.name!!
                            val itemBatchReport = itemBatch!!.itemBatch

                            mToolbar.subtitle = name
                            mToolbar.setSubtitleTextColor(resources.getColor(R.color.white))
                            if (itemBatchReport != null) {
                                for (i in itemBatchReport!!.indices) {
                                    list.add(itemBatchReport[i])
                                    // Comparing with false leaves out items whose isSold is null
                                    // as well as sold ones.
                                    if (itemBatchReport[i]!!.isSold == false) {
                                        unscannedBarcodes.add(itemBatchReport[i]!!.barcode!!)
                                        updateCounter()
                                    }
                                }
                                // The empty-batch placeholder is hidden whenever the item list is
                                // non-null, even if it has no entries.
                                mNoBatchItemsLayout.visibility = View.GONE
                            } else {
                                mNoBatchItemsLayout.visibility = View.VISIBLE
                            }

                            // Shows items 0 to 19, or fewer, and fixes the total used for paging
                            // at the current size of list.
                            pageLimit(0)
                            scrollEvent(list.size)

                        }

                        override fun failed(response: Response<BatchReportModel>) {

                        }

                        override fun error(t: Throwable?) {
                            t?.printStackTrace()
                        }

                    }
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        // The adapter is attached right away; the asynchronous callback later fills it through
        // pageLimit.
        mAuditList.adapter = adapter
    }

     /**
      * True only when there is an active network that is connected or connecting.
      */
     fun isNetworkConnected(): Boolean {
        val cm = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting
    }

    // Loads the next page of 20 items once the list is scrolled to its end
    private fun scrollEvent(total: Int) {
        // Latest scroll position, written by onScroll and read whenever the scroll state changes.
        var mFirstVisibleItem: Int? = null
        var mVisibleItemCount: Int? = null
        var mTotalItemCount: Int? = null
        try {


            mAuditList.setOnScrollListener(object : AbsListView.OnScrollListener {

                override fun onScroll(
                    view: AbsListView?,
                    firstVisibleItem: Int,
                    visibleItemCount: Int,
                    totalItemCount: Int
                ) {
                    mFirstVisibleItem = firstVisibleItem
                    mVisibleItemCount = visibleItemCount
                    mTotalItemCount = totalItemCount

                }

                override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                    // The end is reached when first visible plus visible count equals the
                    // adapter's total, e.g. 15 + 5 = 20.
                    var last = mFirstVisibleItem!! + mVisibleItemCount!!
                    if (mTotalItemCount != null && last == mTotalItemCount) {
                        // With total 45: page 0 becomes 20, then 40 (since 40 < 45); at 40 the
                        // check 60 < 45 fails, so paging stops.
                        if (page + 20 < total) {
                            page += 20
                            pageLimit(page)
                        }
                    }
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Turns an offset into a 1-based page and replaces the adapter's data with that page's slice.
     * Example with 45 items and offset 40: currentPage 3, limit min(60, 45) = 45, start 40, so
     * items 40 to 44. An offset such as 25 rounds down to page 2, starting at 20.
     */
    fun pageLimit(offset: Int) {
        var currentPage = (offset / 20) + 1
        //create a sublist
        var limit = Math.min(currentPage * 20, list.size); //last element in list excluded
        var offset = Math.max((currentPage - 1) * 20, 0);
        val items = pageItems(offset, limit)
        //update list view
        adapter.setDataValue(mContext, items)
        adapter.notifyDataSetChanged()
    }

    fun pageItems(start: Int, end: Int): List<BatchReportModel.Data.ItemBatch> {
        // The end index is exclusive and the result is a view backed by list.
        return list.subList(start, end)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The result is null when the request code does not belong to a ZXing scan.
        val result: IntentResult? = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Contents are null when the scan was cancelled, in which case nothing changes.
            if (result!!.contents != null) {

                val barcode = result.contents
                // The adapter gets every scanned barcode, but the counter drops only for a barcode
                // still in the unscanned set, removing one occurrence per scan.
                adapter.setScannedBarcode(barcode)
                if (unscannedBarcodes.contains(result.contents.toString())) {
                    unscannedBarcodes.remove(result.contents.toString())
                    updateCounter()
                }
                adapter.notifyDataSetChanged()
            }
        } else {
            // Reached for activity results that are not scanner results.
            Toast.makeText(mContext, "No Results Found", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The back key shows the same exit dialog; confirming runs the default back handling.
     */
    override fun onBackPressed() {
        val dialog = Dialog(mContext)
        dialog.setContentView(R.layout.audit_exit_dialog)
        dialog.show()
        val cancel: Button = dialog.findViewById<Button>(R.id.cancel_process)
        val process: Button = dialog.findViewById<Button>(R.id.process)
        process.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                super@AuditActivity.onBackPressed()
            }
        })
        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
    }

    /**
     * Shows how many unsold barcodes remain unscanned.
     */
    fun updateCounter() {
        mNotScanedCount.setText(unscannedBarcodes.size.toString())
    }
}
