/*
 * Shows a short report of the best-selling item variations between startDate and endDate, which
 * come from Utils.startDay and Utils.endDay. onCreateView inflates the layout, init binds the
 * views and prepares the endpoint, and loadData then requests the "item-variation" report. The
 * request's callbacks either fill the ListView through ItemReportAdapter or switch to the no-state
 * view. A swipe-to-refresh gesture calls loadData again. init must run before loadData, because
 * every callback writes to the lateinit views it assigns.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Dashboard.ReportFragment

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Dashboard.Adapter.ItemReportAdapter
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.Interface.TopItemInterface
import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.Utils

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Response

class TopItem : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set only when the host is HomeActivity. Under any other host it stays uninitialized, and the
     * first getSharedPreferences call in loadData throws.
     */
    lateinit var mContext: Context
    var endpoint = Api()
    lateinit var mItemListView: ListView
    lateinit var mProgressLayout: RelativeLayout
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    lateinit var mLayout: LinearLayout
    lateinit var mNoState: RelativeLayout
    /**
     * Both bounds are computed once, when the fragment is constructed. A refresh reuses them, so
     * the range does not move while this instance lives.
     */
    var startDate = Utils.startDay().toString()
    var endDate = Utils.endDay().toString()

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is HomeActivity) {
            mContext = activity
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(false)

        val rootView = inflater?.inflate(R.layout.fragment_top_item, container, false)
        // A null inflater gives a null rootView, and the !! throws here before any view is bound.
        init(rootView!!)
        mLayout!!.visibility = View.VISIBLE
        loadData()
        mSwipeRefreshLayout!!.setOnRefreshListener(this)
        return rootView
    }

    /**
     * Returns the list straight away, while it is still empty. The success callback fills it
     * later, and the adapter receives that same list.
     */
    private fun loadData(): ArrayList<JSONObject> {
        val topItemList = ArrayList<JSONObject>()
        val currencyPref = mContext.getSharedPreferences("currency", Context.MODE_PRIVATE)
        // Falls back to an empty code when no currency has been stored, and that value is passed
        // unchanged to the adapter.
        val currencyCode = currencyPref.getString("currencyCode", "")
        mProgressLayout!!.visibility = View.VISIBLE

        endpoint.getTopItem(mContext, "item-variation", startDate, endDate, object : TopItemInterface {
            override fun success(response: Response<ResponseBody>) {
                try {
                    // Any missing key or non-numeric field, here or in the loops below, throws
                    // JSONException. The catch at the end turns that into the empty state.
                    val json = JSONObject(response.body()?.string())
                    val topItemReportObject =
                        json.getJSONObject("data").getJSONArray("itemVariation")
                    if (topItemReportObject.length() > 0) {
                        // Only the first five items are shown
                        if (topItemReportObject.length() > 4) {
                            // With eight entries, this loop reads indices 0 to 4. With three
                            // entries, the else loop reads indices 0 to 2 instead, and the values
                            // it computes are the same.
                            for (i in 0..4) {
                                val variationReport = topItemReportObject.getJSONObject(i)
                                val topItemReport = JSONObject()
                                topItemReport.put("itemName", variationReport.getString("variationName"))
                                var totalQty = variationReport.getDouble("totalQuantity")
                                var refundedQty = variationReport.getDouble("refundedQty")
                                // Refunded units are subtracted, so totalQuantity 10 with
                                // refundedQty 2 is stored as 8.
                                var netQuantity = totalQty - refundedQty
                                var totalSales = variationReport.getDouble("netTotal")
                                var refundedAmount = variationReport.getDouble("refundedAmount")
                                // The response's netTotal is reduced by refundedAmount, so 150
                                // with 30 refunded is stored as 120 under the same key.
                                var netTotal = totalSales - refundedAmount
                                topItemReport.put("totalQuantity", netQuantity)
                                topItemReport.put("netTotal", netTotal)
                                topItemList.add(topItemReport)
                            }
                        } else {
                            for (i in 0 until topItemReportObject.length()) {
                                val variationReport = topItemReportObject.getJSONObject(i)
                                val topItemReport = JSONObject()
                                topItemReport.put("itemName", variationReport.getString("variationName"))
                                topItemReport.put(
                                    "totalQuantity",
                                    variationReport.getDouble("totalQuantity") - variationReport.getDouble("refundedQty")
                                )

                                var totalSales = variationReport.getDouble("netTotal")
                                var refundedAmount = variationReport.getDouble("refundedAmount")
                                var netTotal = totalSales - refundedAmount

                                topItemReport.put("netTotal", netTotal)

                                topItemList.add(topItemReport)
                            }
                        }
                        // A new adapter replaces the previous one on every load, so a refresh
                        // never appends to old rows.
                        val adapter = ItemReportAdapter(mContext, topItemList, currencyCode)
                        mItemListView!!.adapter = adapter
                        mProgressLayout!!.visibility = View.GONE
                        mLayout!!.visibility = View.VISIBLE
                        mNoState!!.visibility = View.GONE
                    } else {
                        mProgressLayout!!.visibility = View.GONE
                        mLayout!!.visibility = View.GONE
                        mNoState!!.visibility = View.VISIBLE
                    }
                    // Stops the refresh spinner on both the filled and the empty path.
                    mSwipeRefreshLayout!!.isRefreshing = false
                } catch (e: JSONException) {
                    mSwipeRefreshLayout!!.isRefreshing = false
                    mProgressLayout!!.visibility = View.GONE
                    mLayout!!.visibility = View.GONE
                    mNoState!!.visibility = View.VISIBLE
                }
            }

            // Reached for a response the endpoint treats as unsuccessful. It shows the same empty
            // state as a parse failure, without a toast.
            override fun failed(response: Response<ResponseBody>) {
                mSwipeRefreshLayout!!.isRefreshing = false
                mProgressLayout!!.visibility = View.GONE
                mLayout!!.visibility = View.GONE
                mNoState!!.visibility = View.VISIBLE
            }

            // Unlike the failed path, a thrown error also shows a toast before the view switches
            // to the empty state.
            override fun error(t: Throwable) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.something_went_wrong_try_later), Toast.LENGTH_LONG).show()
                mSwipeRefreshLayout!!.isRefreshing = false
                mProgressLayout!!.visibility = View.GONE
                mNoState!!.visibility = View.VISIBLE
                mLayout!!.visibility = View.GONE
            }
        })
        return topItemList
    }

    private fun init(view: View) {
        mItemListView = view.findViewById<View>(R.id.top_item_listview) as ListView
        mProgressLayout = view.findViewById<View>(R.id.progress_layout) as RelativeLayout
        mLayout = view.findViewById<View>(R.id.body) as LinearLayout
        mNoState = view.findViewById<View>(R.id.no_state) as RelativeLayout

        // Called each time a view is created, before loadData uses the endpoint to request the
        // report.
        endpoint.initialization()
        mSwipeRefreshLayout = view.findViewById<View>(R.id.refresh) as SwipeRefreshLayout
    }

    override fun onRefresh() {
        // Keeps the spinner visible while loadData shows the progress layout and repeats the
        // request with the unchanged dates.
        mSwipeRefreshLayout!!.isRefreshing = true
        loadData()
    }
}
