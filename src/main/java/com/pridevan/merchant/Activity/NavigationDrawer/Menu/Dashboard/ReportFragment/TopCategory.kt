/*
 * Shows the top sales categories for a date range in a list, with pull-to-refresh. When the view
 * is created, init binds the layout's views and prepares the Api client. Then loadData asks the
 * server for category totals between startDate and endDate. The response callback turns up to five
 * categories into rows with refunds subtracted and hands them to ItemReportAdapter. It also
 * switches between the progress, list and empty-state layouts; onRefresh runs the same request
 * again.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Dashboard.ReportFragment

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout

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

class TopCategory : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set only when the host activity is a HomeActivity, and loadData reads preferences and calls
     * the endpoint through it, so the fragment expects that host.
     */
    lateinit var mContext: Context
    var endpoint: Api = Api()
    lateinit var mCategoryListView: ListView
    lateinit var mProgressLayout: RelativeLayout
    lateinit var mLayout: LinearLayout
    lateinit var mNoState: RelativeLayout
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout

    /**
     * Both bounds are computed once when the fragment is constructed, so every refresh queries the
     * same range.
     */
    var startDate: String = Utils.startDay().toString()
    var endDate: String = Utils.endDay().toString()

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        if (activity is HomeActivity) {
            this.mContext = activity
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater?, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(false)
        // The layout holds the list, progress, body, empty-state and refresh views that init looks
        // up.
        val view = inflater?.inflate(R.layout.fragment_top_item, container, false)
        init(view)

        mSwipeRefreshLayout.setOnRefreshListener(this)
        mLayout.visibility = View.VISIBLE
        // Called after init because loadData touches the views that init binds.
        loadData()

        return view
    }

    /**
     * Returns the list at once, while it is still empty; rows are added later in the success
     * callback, and that same list object is what the adapter receives.
     */
    private fun loadData(): ArrayList<JSONObject> {
        return ArrayList<JSONObject>().apply {
            val preferences: SharedPreferences =
                mContext.getSharedPreferences("currency", Context.MODE_PRIVATE)
            // An unset currency code comes back as an empty string and is passed to the adapter as
            // is.
            val currencyCode = preferences.getString("currencyCode", "")

            // The progress layout stays visible until one of the three callbacks hides it.
            mProgressLayout.visibility = View.VISIBLE

            endpoint.getTopItem(
                mContext,
                "category",
                startDate,
                endDate,
                object : TopItemInterface {
                    override fun success(response: Response<ResponseBody>) {
                        try {
                            // Expects a body shaped like {"data": {"category": [...]}}; a missing
                            // key throws JSONException, which the catch below turns into the empty
                            // state.
                            val json =
                                JSONObject(response.body()?.string()).getJSONObject("data")
                                    .getJSONArray("category")
                            // An empty category array skips the adapter and shows the empty-state
                            // layout instead.
                            if (json.length() > 0) {
                                // Only the first five categories are listed
                                if (json.length() > 4) {
                                    // With seven categories, 0..4 takes indexes 0 through 4; with
                                    // three, the else branch takes all three.
                                    for (i in 0..4) {
                                        val data = json.getJSONObject(i)
                                        add(JSONObject().apply {
                                            put("itemName", data.getString("categoryName"))
                                            // Quantity is net of refunds, so totalQuantity 10 with
                                            // refundedQty 2 becomes 8.0.
                                            put(
                                                "totalQuantity",
                                                (data.getDouble("totalQuantity") - data.getDouble(
                                                    "refundedQty"
                                                ))
                                            )
                                            // Net amount is also net of refunds, so netTotal 150.0
                                            // with refundedAmount 30.0 becomes 120.0.
                                            put(
                                                "netTotal",
                                                (data.getDouble("netTotal") - data.getDouble("refundedAmount"))
                                            )
                                        })
                                    }
                                } else {
                                    for (i in 0 until json.length()) {
                                        val data = json.getJSONObject(i)
                                        add(JSONObject().apply {
                                            put("itemName", data.getString("categoryName"))
                                            put(
                                                "totalQuantity", (data.getDouble(
                                                    "totalQuantity"
                                                ) - data.getDouble("refundedQty"))
                                            )
                                            put(
                                                "netTotal", (data.getDouble("netTotal") - data.getDouble(
                                                    "refundedAmount"
                                                ))
                                            )
                                        })
                                    }
                                }

                                // this@apply is the list being filled by this callback, not the
                                // anonymous interface object.
                                val adapterData = ItemReportAdapter(mContext, this@apply, currencyCode!!)
                                mCategoryListView.adapter = adapterData
                                mProgressLayout.visibility = View.GONE
                                mLayout.visibility = View.VISIBLE
                                mNoState.visibility = View.GONE
                            } else {
                                mProgressLayout.visibility = View.GONE
                                mLayout.visibility = View.GONE
                                mNoState.visibility = View.VISIBLE
                            }
                            mSwipeRefreshLayout.isRefreshing = false
                        } catch (e: JSONException) {
                            mSwipeRefreshLayout.isRefreshing = false
                            mProgressLayout.visibility = View.GONE
                            mLayout.visibility = View.GONE
                            mNoState.visibility = View.VISIBLE
                        }
                    }

                    // Called for a response the endpoint treats as unsuccessful; it shows the same
                    // empty state as a parse error.
                    override fun failed(response: Response<ResponseBody>) {
                        mSwipeRefreshLayout.isRefreshing = false
                        mProgressLayout.visibility = View.GONE
                        mLayout.visibility = View.GONE
                        mNoState.visibility = View.VISIBLE
                    }

                    // Called when the request throws rather than returning a response; the screen
                    // ends in the same empty state as a failed one.
                    override fun error(t: Throwable) {
                        mSwipeRefreshLayout.isRefreshing = false
                        mProgressLayout.visibility = View.GONE
                        mLayout.visibility = View.GONE
                        mNoState.visibility = View.VISIBLE
                    }

                })
        }
    }

    /**
     * The casts assume the inflated layout contains each of these ids with the matching widget
     * type.
     */
    private fun init(view: View?) {
        this.mCategoryListView = view?.findViewById(R.id.top_item_listview) as ListView
        this.mProgressLayout = view?.findViewById(R.id.progress_layout) as RelativeLayout
        this.mLayout = view?.findViewById(R.id.body) as LinearLayout
        this.mNoState = view?.findViewById(R.id.no_state) as RelativeLayout
        this.mSwipeRefreshLayout =
            view?.findViewById(R.id.refresh) as SwipeRefreshLayout

        // Runs before loadData in onCreateView, so the client is prepared before the first
        // getTopItem call.
        endpoint.initialization()
    }

    override fun onRefresh() {
        // Every path of the response resets this to false.
        mSwipeRefreshLayout.isRefreshing = true
        loadData()
    }
}
