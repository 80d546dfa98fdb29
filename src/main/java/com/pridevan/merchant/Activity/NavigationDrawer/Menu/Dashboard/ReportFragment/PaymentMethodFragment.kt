/*
 * Shows a payment-method sales report for one date range. On view creation it binds the views,
 * prepares the Api endpoint and calls getTopItem with the "payment-method" type. The callback
 * turns each returned entry into a row whose net total has refunds taken off, and hands the rows
 * to ItemReportAdapter. A swipe refresh runs the same load again. The host activity supplies the
 * Context for preferences, the request and toasts.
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

class PaymentMethodFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Assigned only in onAttach when the host is a HomeActivity; loadData reads it, so any other
     * host leaves it uninitialized and the first access throws.
     */
    lateinit var mContext: Context
    var endpoint = Api()
    lateinit var mProgressLayout: RelativeLayout
    lateinit var mSwipeRefreshLayout: androidx.swiperefreshlayout.widget.SwipeRefreshLayout
    lateinit var mPaymentMethodListView: ListView
    lateinit var mLayout: LinearLayout

    lateinit var mNoState: RelativeLayout
    /**
     * Computed once when the fragment is created, so every refresh asks for the same range.
     */
    var startDate = Utils.startDay().toString()
    var endDate = Utils.endDay().toString()

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is HomeActivity)
            mContext = activity
    }


    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(false)
        val view = inflater?.inflate(R.layout.fragment_top_item, container, false)
        // init has to run before loadData, because loadData uses the views it binds and getTopItem
        // relies on endpoint.initialization().
        init(view)
        loadData()
        mSwipeRefreshLayout.setOnRefreshListener(this) // Set the listener

        return view
    }

    private fun loadData() {
        // Built fresh on each load, so a refresh replaces the adapter's rows rather than adding to
        // them.
        val mList = ArrayList<JSONObject>()
        val currencyShared =
            mContext.getSharedPreferences("currency", Context.MODE_PRIVATE)
        // Falls back to an empty code when no currency has been saved.
        val currency = currencyShared.getString("currencyCode", "")

        mProgressLayout.visibility = View.VISIBLE

        endpoint.getTopItem(
            mContext,
            "payment-method",
            startDate,
            endDate,
            object : TopItemInterface {
                override fun success(response: Response<ResponseBody>) {
                    try {
                        val result = response.body()?.string()
                        val jsonObject = JSONObject(result)
                        // Expects a body shaped like {"data":{"paymentMethod":[...]}}; a missing
                        // key raises JSONException and leads to the no-data state.
                        val data = jsonObject.getJSONObject("data").getJSONArray("paymentMethod")
                        // An empty array is treated as no data: the list stays hidden and the
                        // empty-state layout is shown.
                        if (data.length() > 0) {
                            for (i in 0 until data.length()) {
                                val jsonObject = data.getJSONObject(i)
                                val row = JSONObject()
                                var netTotal = jsonObject.getDouble("netTotal")
                                val refundedAmount = jsonObject.getDouble("refundedAmount")
                                // Example: netTotal 120.0 with refundedAmount 20.0 gives 100.0 as
                                // the shown value.
                                netTotal -= refundedAmount
                                // Uses the adapter's "itemName" and "netTotal" keys; no
                                // "totalQuantity" is put, so the adapter hides the quantity block.
                                row.put("itemName", jsonObject.getString("paymentMethod"))
                                row.put("netTotal", netTotal)
                                mList.add(row)
                            }
                            val mAdapter = ItemReportAdapter(
                                mContext,
                                mList, currency!!
                            )
                            mPaymentMethodListView.adapter = mAdapter
                            mProgressLayout.visibility = View.GONE
                            mLayout.visibility = View.VISIBLE
                        } else {
                            mProgressLayout.visibility = View.GONE
                            mLayout.visibility = View.GONE
                            mNoState.visibility = View.VISIBLE
                        }
                        // The refresh spinner is cleared only on this path.
                        mSwipeRefreshLayout.isRefreshing = false
                    } catch (e: JSONException) {
                        mProgressLayout.visibility = View.GONE
                        mLayout.visibility = View.GONE
                        mNoState.visibility = View.VISIBLE
                    }

                }

                // Called for a response that is not successful; the list is hidden and the empty
                // state is shown.
                override fun failed(response: Response<ResponseBody>) {
                    mProgressLayout.visibility = View.GONE
                    mNoState.visibility = View.VISIBLE
                    mLayout.visibility = View.GONE
                }

                // Called when the request cannot complete; a toast is shown as well as the empty
                // state.
                override fun error(t: Throwable) {
                    Toast.makeText(
                        mContext,
                        mContext.resources.getString(R.string.something_went_wrong_try_later),
                        Toast
                            .LENGTH_LONG
                    ).show()
                    mProgressLayout.visibility = View.GONE
                    mNoState.visibility = View.VISIBLE
                    mLayout.visibility = View.GONE
                }
            })
    }

    /**
     * Every view comes from the fragment_top_item layout; each cast expects that view type under
     * its id.
     */
    private fun init(view: View?) {
        mPaymentMethodListView = view?.findViewById<View>(R.id.top_item_listview) as ListView
        mProgressLayout = view?.findViewById<View>(R.id.progress_layout) as RelativeLayout
        mLayout = view?.findViewById<View>(R.id.body) as LinearLayout
        mNoState = view?.findViewById<View>(R.id.no_state) as RelativeLayout
        mSwipeRefreshLayout = view?.findViewById<View>(R.id.refresh) as SwipeRefreshLayout
        endpoint.initialization()
    }

    override fun onRefresh() {
        // Keeps the spinner visible until a successful response clears it.
        mSwipeRefreshLayout.isRefreshing = true
        loadData()
    }

}
