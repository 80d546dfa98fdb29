/*
 * Shows sales for a fixed date range as one row per local day, newest day first. Each row holds
 * the sum of net total minus refunded amount for that day, and pull-to-refresh starts the list
 * over. onCreateView binds the views and calls loadData, which resets the list and paging and
 * requests page 1. A successful load builds the adapter and attaches a scroll listener. The
 * listener requests later pages through updateData, which merges their totals into the days
 * already shown and re-sorts. itemList, page and lastPage are shared by all three paths, and the
 * progress layout's visibility serves as the guard that allows only one page load at a time.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Dashboard.ReportFragment

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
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
import com.pridevan.merchant.Utilities.SupportUtils
import com.pridevan.merchant.Utilities.Utils

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Response

class SalesTrendFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Assigned only when the host activity is a HomeActivity. For any other host the early return
     * leaves it unset, and every later read of it then throws.
     */
    lateinit var mContext: Context
    lateinit var mSaleListView: ListView
    lateinit var mProgressLayout: RelativeLayout
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    /**
     * initialization() is called from init, before the first getSaleTrend request.
     */
    var endpoint = Api()
    /**
     * This same list object is handed to the adapter and refilled in place, so
     * notifyDataSetChanged is enough to redraw after a merge.
     */
    var itemList: ArrayList<JSONObject> = ArrayList()

    lateinit var mLayout:LinearLayout
    /**
     * Both bounds are computed once, when the fragment is created, and every request from this
     * fragment reuses them, including refreshes.
     */
    var startDate = Utils.startDate().toString()
    var endDate = Utils.endDate().toString()
    /**
     * page is the last page requested. lastPage stays 0 until a response carries
     * pagination.lastPage, and while it is 0 the test page < lastPage is false, so no further
     * pages load.
     */
    var page = 1
    var lastPage = 0
    lateinit var mNoState:RelativeLayout

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mContext = if (activity is HomeActivity) {
            activity
        } else {
            return
        }
    }


    /**
     * init must run before loadData, because loadData reads the bound views and mContext. The !!
     * means a null inflater throws here instead of returning no view.
     */
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        setHasOptionsMenu(false)
        val view = inflater?.inflate(R.layout.fragment_top_item, container, false)
        init(view!!)
        mLayout.visibility = View.VISIBLE
        loadData()
        mSwipeRefreshLayout.setOnRefreshListener(this)
        return view
    }

    private fun init(view:View) {
        mSaleListView = view.findViewById(R.id.top_item_listview)
        mProgressLayout = view.findViewById(R.id.progress_layout)
        mLayout = view.findViewById(R.id.body)
        mSwipeRefreshLayout = view.findViewById(R.id.refresh)
        endpoint.initialization()
        mNoState = view.findViewById(R.id.no_state)
    }

    private fun loadData(){
        // An unset currency code falls back to an empty string, which is passed straight to the
        // adapter.
        val preferences = mContext.getSharedPreferences("currency",Context.MODE_PRIVATE)
        val currencyCode = preferences.getString("currencyCode","")
        // The list is cleared and paging restarts before the request so a refresh rebuilds the
        // rows instead of adding to them.
        itemList.clear()
        (mSaleListView.adapter as? ItemReportAdapter)?.notifyDataSetChanged()
        page = 1
        mProgressLayout.visibility = View.VISIBLE
        // The page number sent is always 1 here, matching the reset of page above.
        endpoint.getSaleTrend(mContext,startDate,endDate,1,object :TopItemInterface{
            override fun success(response: Response<ResponseBody>)
            {
                // A body that cannot be parsed as JSON, or an empty body, is handled exactly like
                // a failed response, which shows the empty state.
                val mJsonObject = try { JSONObject(response.body()?.string()) } catch (e: Exception) { return failed(response) }
                val json = mJsonObject.optJSONObject("data")?.optJSONArray("order") ?: return failed(response)
                // A missing pagination object becomes an empty one, so lastPage keeps its previous
                // value.
                val pagination = mJsonObject.getJSONObject("data").optJSONObject("pagination") ?: JSONObject()
                // Keys are the formatted local day strings, which the sort below parses back with
                // the pattern "MMM,dd yyyy".
                val trendHashMap = HashMap<String, Double>()
                if (json.length() > 0)
                {
                    // Sum net total minus refunds per local day
                    (0 until json.length()).forEach {

                        // A JSONException skips only the current order, such as one without
                        // createdAt, and the remaining orders are still summed.
                        try {
                            val mJsonObject = json.getJSONObject(it)
                            val createdAt = mJsonObject.getString("createdAt")
                            val netTotal:String
                            val refund:String
                           val reportJsonObject: JSONObject? = if (mJsonObject.has("report")){
                               mJsonObject.getJSONObject("report")
                            }else{
                                null
                            }

                            // A missing report object or field counts as 0.0. For example,
                            // netTotal "120.5" with refundedAmount "20" adds 100.5 to that order's
                            // day.
                            netTotal = if (reportJsonObject!=null && reportJsonObject.has("netTotal")){
                                reportJsonObject.getString("netTotal")
                            } else{
                                "0.0"
                            }
                            refund = if (reportJsonObject!=null && reportJsonObject.has("refundedAmount")){
                                reportJsonObject.getString("refundedAmount")
                            }else{
                                "0.0"
                            }

                            // Orders on the same local day are accumulated. Amounts of 100.5 and
                            // 50 on one day produce a single entry of 150.5.
                            if (trendHashMap.containsKey(Utils.formatLocalTime(mContext, createdAt))) {
                                trendHashMap[Utils.formatLocalTime(mContext, createdAt)] =
                                    trendHashMap[Utils.formatLocalTime(
                                        mContext,
                                        createdAt
                                    )]!! + (netTotal.toDouble() - refund.toDouble())

                            } else {
                                trendHashMap[Utils.formatLocalTime(mContext, createdAt)] = (netTotal.toDouble() - refund.toDouble())
                            }

                        }catch (e: JSONException){

                        }
                    }

                    // Newest date first
                    val sorted = trendHashMap.toSortedMap { s1, s2 ->
                        val mDate1 = SupportUtils.stringToDate(s1, "MMM,dd yyyy")
                        val mDate2 = SupportUtils.stringToDate(s2, "MMM,dd yyyy")
                        // The arguments are compared in reverse order, which sorts the days
                        // descending so the newest appears first.
                        mDate2.time.compareTo(mDate1.time)
                    }
                    for((mDate, value) in sorted){
                        val jsonObject = JSONObject()
                        // Each row reuses the itemName and netTotal fields that ItemReportAdapter
                        // reads, holding the day string and the total as text.
                        jsonObject.put("itemName", mDate)
                        jsonObject.put("netTotal", value.toString())
                        itemList.add(jsonObject)
                    }
                    // Every successful first-page load creates a new adapter, and scrollEvent is
                    // bound to that same instance.
                    val adapter = ItemReportAdapter(mContext,itemList,currencyCode)
                    mSaleListView.adapter = adapter
                    mSwipeRefreshLayout.isRefreshing = false
                    mProgressLayout.visibility = View.GONE
                    mLayout.visibility = View.VISIBLE
                    mNoState.visibility = View.GONE
                    scrollEvent(adapter)



                }
                else{
                    // An empty first page hides the body and shows the empty state. A later
                    // refresh with data makes the body visible again above.
                    mSwipeRefreshLayout.isRefreshing = false
                    mProgressLayout.visibility = View.GONE
                    mLayout.visibility = View.GONE
                    mNoState.visibility = View.VISIBLE
                }
                // This runs in both branches, so lastPage is still updated when the first page has
                // no orders.
                if (pagination.has("lastPage")) {
                    lastPage = pagination.getInt("lastPage")
                }
            }

            // A non-success response hides the body and shows the empty state, just as an empty
            // first page does.
            override fun failed(response: Response<ResponseBody>) {
                mSwipeRefreshLayout.isRefreshing = false
                mProgressLayout.visibility = View.GONE
                mLayout.visibility = View.GONE
                mNoState.visibility = View.VISIBLE
            }

            override fun error(t: Throwable) {
                // Network or conversion errors additionally show a toast before switching to the
                // empty state.
                Toast.makeText(mContext, mContext.resources.getString(R.string.something_went_wrong_try_later), Toast.LENGTH_LONG).show()
                mSwipeRefreshLayout.isRefreshing = false
                mProgressLayout.visibility = View.GONE
                mLayout.visibility = View.GONE
                mNoState.visibility = View.VISIBLE
            }

        })
    }

    /**
     * Each call installs a new listener, replacing the previous one, so later pages always notify
     * the current adapter. The three scroll values live in the listener's closure.
     */
    private fun scrollEvent(trendAdapter: ItemReportAdapter) {
        var mFirstVisibleItem: Int? = null
        var mVisibleItem: Int? = null
        var mTotalItem: Int? = null

        // onScroll records the position values, and onScrollStateChanged reads them. The !! reads
        // assume onScroll has already been called once.
        mSaleListView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(
                view: AbsListView?,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {

                mFirstVisibleItem = firstVisibleItem
                mVisibleItem = visibleItemCount
                mTotalItem = totalItemCount
            }

            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                // Load the next page once the end of the list is reached, unless a load is running
                if (mFirstVisibleItem!! + mVisibleItem!! == mTotalItem && page < lastPage && mProgressLayout.visibility != View.VISIBLE) {
                    // Making the progress layout visible before the request closes the gate in the
                    // condition above. For example, with page 1 and lastPage 3, one scroll stop to
                    // the end requests page 2, and further stops are ignored until the layout is
                    // hidden again.
                    mProgressLayout.visibility = View.VISIBLE
                    page += 1
                    updateData(trendAdapter = trendAdapter)
                }
            }
        })
    }

    /**
     * This adds the totals of the current page into the rows already shown, one row a day, and
     * sorts all the days again.
     */
    private fun updateData(trendAdapter: ItemReportAdapter){
        // Captured so that a response can tell whether a refresh reset page while this request was
        // in flight.
        val requestedPage = page
        endpoint.getSaleTrend(mContext,startDate,endDate,page,object :TopItemInterface{
            override fun success(response: Response<ResponseBody>)
            {
                // A refresh since the request started over from page 1, so this page is no longer
                // wanted.
                if (requestedPage != page) return
                val mJsonObject = try { JSONObject(response.body()?.string()) } catch (e: Exception) { return failed(response) }
                val json = mJsonObject.optJSONObject("data")?.optJSONArray("order") ?: return failed(response)
                val pagination = mJsonObject.getJSONObject("data").optJSONObject("pagination") ?: JSONObject()
                val trendHashMap = HashMap<String, Double>()
                // The map is seeded from the rows already shown, so a day that spans two pages
                // keeps one row. A shown 150.5 plus 30 from this page gives 180.5.
                itemList.forEach { trendHashMap[it.getString("itemName")] = it.getString("netTotal").toDouble() }
                if (json.length() > 0)
                {
                    (0 until json.length()).forEach {

                        try {
                            val mJsonObject = json.getJSONObject(it)
                            val createdAt = mJsonObject.getString("createdAt")
                            val netTotal:String
                            val reportJsonObject: JSONObject? = if (mJsonObject.has("report")){
                                mJsonObject.getJSONObject("report")
                            }else{
                                null
                            }

                            netTotal = if (reportJsonObject!=null && reportJsonObject.has("netTotal")){
                                reportJsonObject.getString("netTotal")
                            } else{
                                "0.0"
                            }
                            val refund = if (reportJsonObject!=null && reportJsonObject.has("refundedAmount")) reportJsonObject.getString("refundedAmount") else "0.0"
                            if (trendHashMap.containsKey(Utils.formatLocalTime(mContext, createdAt))) {
                                trendHashMap[Utils.formatLocalTime(mContext, createdAt)] =
                                    trendHashMap[Utils.formatLocalTime(
                                        mContext,
                                        createdAt
                                    )]!! + (netTotal.toDouble() - refund.toDouble())

                            } else {
                                trendHashMap[Utils.formatLocalTime(mContext, createdAt)] = (netTotal.toDouble() - refund.toDouble())
                            }

                        }catch (e: JSONException){

                        }
                    }

                    // Newest date first
                    val sorted = trendHashMap.toSortedMap { s1, s2 ->
                        val mDate1 = SupportUtils.stringToDate(s1, "MMM,dd yyyy")
                        val mDate2 = SupportUtils.stringToDate(s2, "MMM,dd yyyy")
                        mDate2.time.compareTo(mDate1.time)
                    }
                    // The list is cleared only after sorting and is refilled in place, which keeps
                    // the adapter's reference valid for notifyDataSetChanged.
                    itemList.clear()
                    for((mDate, value) in sorted){
                        val jsonObject = JSONObject()
                        jsonObject.put("itemName", mDate)
                        jsonObject.put("netTotal", value.toString())
                        itemList.add(jsonObject)
                    }
                    trendAdapter.notifyDataSetChanged()
                    mProgressLayout.visibility = View.GONE
                }
                // The progress layout is hidden even when the page was empty, which reopens the
                // scroll gate.
                mProgressLayout.visibility = View.GONE

                try {
                    // A response without lastPage leaves the previous limit in place.
                    lastPage = pagination.getInt("lastPage")
                } catch (e: JSONException){

                }
            }

            override fun failed(response: Response<ResponseBody>) {
                // The page was not loaded, so the next scroll asks for it again.
                if (requestedPage == page) page -= 1
                mProgressLayout.visibility = View.GONE

            }

            override fun error(t: Throwable) {
                // Same rollback as failed, but shows no toast and leaves the rows already shown in
                // place.
                if (requestedPage == page) page -= 1
                mProgressLayout.visibility = View.GONE
            }

        })
    }


    /**
     * A refresh simply reruns loadData, which clears the rows and the paging state before
     * requesting page 1.
     */
    override fun onRefresh() {
        loadData()
    }

}
