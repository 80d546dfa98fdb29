/*
 * Shows a paged list of sales per location for a date range, fetched from the Api endpoint into a
 * ListView, with a detail dialog when a row is tapped. loadInitialData clears the rows and page
 * counters and calls loadData. loadData requests the current page, and a reply that is still
 * wanted appends rows, takes the server's page numbers and calls toggleViews to choose between the
 * progress, empty and list views. Scrolling to the last row asks for the next page,
 * swipe-to-refresh resets the range to the Utils defaults, and the calendar menu item opens a
 * range dialog whose submit reloads. The progress view's visibility also serves as the shared
 * "load running" flag checked by scrolling and refresh.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.Fragment
import android.app.TimePickerDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AbsListView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Activity.adapter.LocationSalesReportAdapter
import com.pridevan.merchant.Activity.adapter.LocationSalesReportAdapterInterface
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.Interface.LocationSalesReportInterface
import com.pridevan.merchant.Endpoint.Model.LocationSalesReportResponse
import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.SupportUtils
import com.pridevan.merchant.Utilities.Utils

import java.util.Calendar

import okhttp3.ResponseBody

class LocationSalesReportFragment : Fragment() {

    /**
     * Only assigned when the host is a HomeActivity; being lateinit, any other host makes the
     * first use in onCreateView throw.
     */
    lateinit var mContext: HomeActivity
    lateinit var listView: ListView
    lateinit var mProgress: RelativeLayout
    lateinit var mEmpty: RelativeLayout
    lateinit var reportAdapter: LocationSalesReportAdapter
    val endpoint = Api()

    /**
     * The same list object is handed to the adapter, so it is cleared and appended in place and
     * then announced with notifyDataSetChanged.
     */
    var reportList = ArrayList<LocationSalesReportResponse.Data.Location>()

    /**
     * Both reset to 1 on every fresh load, so scroll paging stays off until a response reports a
     * larger lastPage.
     */
    var page = 1
    var lastPage = 1

    /**
     * Set from the Utils defaults here and again on refresh and clear, and overwritten by the
     * range pickers.
     */
    var startDate = Utils.startDate().toString()
    var endDate = Utils.endDate().toString()

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is HomeActivity) {
            mContext = activity
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setHasOptionsMenu(true)
        val view =
            inflater.inflate(R.layout.activity_location_sales_report_activty, container, false)
        //region Variable
        val currencyPref: SharedPreferences =
            mContext.getSharedPreferences("currency", Context.MODE_PRIVATE)
        // A missing currency entry falls back to an empty code.
        val currency: String = currencyPref.getString("currencyCode", "")!!

        // One detail dialog per view, reused for every tap, with its fields rewritten each time.
        val dialog = Dialog(mContext)
        dialog.setContentView(R.layout.location_sales_report)
        //endregion

        //region Views
        listView = view.findViewById(R.id.lv_net_total)
        mProgress = view.findViewById(R.id.rl_progress)
        mEmpty = view.findViewById(R.id.rl_empty_state)
        //endregion


        reportAdapter = LocationSalesReportAdapter(
            mContext,
            reportList,
            currency,
            object : LocationSalesReportAdapterInterface {
                override fun clicked(loc: LocationSalesReportResponse.Data.Location) {

                    // Example: netTotal 100 with refundedAmount 20 shows 80; totalTax 15,
                    // refundedTax 3 and discountedTax 2 show 10; gross line adds charges, so
                    // grossSale 200 plus totalCharge 5 shows 205.
                    val netTotal = loc.netTotal - loc.refundedAmount
                    val tax = loc.totalTax - loc.refundedTax - loc.discountedTax
                    dialog.findViewById<TextView>(R.id.title1).text = loc.locationName
                    dialog.findViewById<TextView>(R.id.tv_tax_collected).text =
                        Utils.formatCurrenyWithPrice(currency, tax)
                    dialog.findViewById<TextView>(R.id.tv_net_total).text =
                        Utils.formatCurrenyWithPrice(currency, netTotal)
                    dialog.findViewById<TextView>(R.id.tv_refund).text =
                        Utils.formatCurrenyWithPrice(currency, loc.refundedAmount)
                    dialog.findViewById<TextView>(R.id.tv_total_discounts).text =
                        Utils.formatCurrenyWithPrice(currency, loc.totalDiscount)
                    dialog.findViewById<TextView>(R.id.tv_gross_sales).text =
                        Utils.formatCurrenyWithPrice(currency, (loc.grossSale + loc.totalCharge))
                    dialog.findViewById<TextView>(R.id.tv_sales_count).text =
                        loc.totalTransaction.toString()

                    // Set again on each tap, replacing the previous listener on the same view.
                    dialog.findViewById<RelativeLayout>(R.id.rl_dismiss).setOnClickListener {
                        dialog.dismiss()
                    }

                    dialog.show()
                }
            })

        listView.adapter = reportAdapter

        // The first load starts before the scroll listener exists, so page 1 is never fetched
        // through scrolling.
        loadInitialData()

        // Hold the latest values reported by onScroll for use when the scroll state changes.
        var mFirstVisibleItem: Int? = null
        var mVisibleItemCount: Int? = null
        var mTotalItemCount: Int? = null

        // Loads the next page once the list is scrolled to its last item
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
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

            // Example: firstVisibleItem 10 plus visibleItemCount 5 equals totalItemCount 15, so
            // the last row is on screen; with page 1 and lastPage 3, page becomes 2 and loadData
            // asks for it.
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // Fires only once the last row is visible, the server reported more pages and no
                // load is running. The page number is bumped before the request, and a successful
                // response then overwrites it with the server's own page number.
                if (mFirstVisibleItem!! + mVisibleItemCount!! == mTotalItemCount && page < lastPage && mProgress.visibility != View.VISIBLE) {
                    // Shown before the request, so later scroll events fail the visibility check
                    // until toggleViews hides it again.
                    mProgress.visibility = View.VISIBLE
                    page++
                    loadData()
                }
            }
        })

        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.srl_refresh)
        swipeRefreshLayout.setOnRefreshListener {

            // A refresh during a running load is ignored; the pull indicator is cleared in both
            // cases because the fragment's own progress view shows the load.
            if (mProgress.visibility != View.VISIBLE) {

                startDate = Utils.startDate().toString()
                endDate = Utils.endDate().toString()

                loadInitialData()
            }
            swipeRefreshLayout.isRefreshing = false
        }

        return view
    }

    /**
     * Hides both the list and the empty state so only the spinner shows until toggleViews decides.
     */
    private fun loadInitialData() {
        mProgress.visibility = View.VISIBLE
        mEmpty.visibility = View.GONE
        listView.visibility = View.GONE

        // The rows stay empty until the first page arrives, so a failed first page ends in the
        // empty state.
        reportList.clear()
        page = 1
        lastPage = 1

        loadData()
    }

    private fun loadData() {
        // Captured at request time; each callback compares it with the current page to tell
        // whether a reset or a later page request replaced this one.
        val requestedPage = page

        endpoint.getLocationSalesReport(
            mContext,
            page,
            startDate,
            endDate,
            object : LocationSalesReportInterface {
                override fun success(data: LocationSalesReportResponse.Data) {
                    // A refresh or a new range since the request started over from page 1, so
                    // this page is no longer wanted.
                    if (requestedPage != page) return

                    reportList.addAll(data.location)
                    reportAdapter.notifyDataSetChanged()

                    // The server's numbers replace the local increment, and lastPage decides
                    // whether scrolling may ask for more.
                    page = data.pagination.currentPage
                    lastPage = data.pagination.lastPage

                    toggleViews()
                }

                override fun error(t: Throwable) {
                    if (requestedPage != page) return
                    // The page was not loaded, so the next scroll asks for it again.
                    if (page > 1) page--
                    toggleViews()
                }

                // Handled the same as error; example: a rejected page 3 sets page back to 2, so
                // the next scroll at the bottom requests 3 again.
                override fun failed(errorBody: ResponseBody?) {
                    if (requestedPage != page) return
                    if (page > 1) page--
                    toggleViews()
                }

            })
    }

    /**
     * Runs on success, error and failure alike of the load still wanted, so the spinner always goes
     * away. The empty state appears whenever no rows were loaded, including after a failed first
     * page.
     */
    private fun toggleViews() {
        mProgress.visibility = View.GONE

        // Decided by all rows held so far, not by the last response, so a failed later page keeps
        // the list visible.
        if (reportList.isEmpty()) {
            mEmpty.visibility = View.VISIBLE
            listView.visibility = View.GONE
        } else {
            mEmpty.visibility = View.GONE
            listView.visibility = View.VISIBLE
        }
    }

    /**
     * Builds a fresh range dialog each time the calendar item is chosen.
     */
    private fun dateRange() {

        val dialog = Dialog(mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.report_range_date_dialog)
        dialog.show()

        val displayMetrics = mContext.resources.displayMetrics
        val width = displayMetrics.widthPixels
        // Example: a screen 1080 pixels wide gives 1080 * 6 / 7 = 925 with integer division.
        dialog.window?.setLayout((width * 6) / 7, LinearLayout.LayoutParams.WRAP_CONTENT)

        val start = dialog.findViewById<EditText>(R.id.report_start_date)
        val end = dialog.findViewById<EditText>(R.id.report_end_date)
        val btnSubmit = dialog.findViewById<Button>(R.id.report_submit)
        val btnClear = dialog.findViewById<Button>(R.id.report_clear)

        // Shows the range currently in use, in local time format.
        start.setText(Utils.formatCompleteLocalTime(mContext, startDate))
        end.setText(Utils.formatCompleteLocalTime(mContext, endDate))

        // The pickers open at today's date and the current time, not at the chosen range.
        val calendar = Calendar.getInstance()
        val year = calendar[Calendar.YEAR]
        val month = calendar[Calendar.MONTH]
        val day = calendar[Calendar.DAY_OF_MONTH]
        val hour = calendar[Calendar.HOUR_OF_DAY]
        val minute = calendar[Calendar.MINUTE]

        start.setOnClickListener {
            // Lets the time picker's dismiss listener, which also runs after a time is set, keep a
            // picked time instead of overwriting it.
            var timeSet = false
            val datePickerDialog = DatePickerDialog(mContext, { _, year, month, day ->

                val timePickerDialog = TimePickerDialog(
                    mContext,
                    { _, hour, min ->
                        timeSet = true
                        // The month comes from DatePickerDialog, which numbers months from 0, and
                        // is passed on unchanged.
                        startDate = SupportUtils.formatDatePicker(
                            mContext, hour, min, day, month, year
                        )
                        start.setText(Utils.formatCompleteLocalTime(mContext, startDate))
                    },
                    hour,
                    minute,
                    true
                )
                // Without a picked time the start date falls back to midnight
                timePickerDialog.setOnDismissListener {
                    if (!timeSet) {
                        startDate = SupportUtils.formatDatePicker(
                            mContext, 0, 0, day, month, year
                        )
                        start.setText(Utils.formatCompleteLocalTime(mContext, startDate))
                    }
                }

                timePickerDialog.show()
            }, year, month, day)

            datePickerDialog.show()
        }

        end.setOnClickListener {
            // Same flow as the start field, with 23:59 rather than midnight as the fallback time.
            var timeSet = false
            val datePickerDialog = DatePickerDialog(mContext, { _, year, month, day ->

                val timePickerDialog = TimePickerDialog(
                    mContext,
                    { _, hour, min ->
                        timeSet = true
                        // Only the variable and field change; the list is not reloaded until
                        // submit.
                        endDate =
                            SupportUtils.formatDatePicker(mContext, hour, min, day, month, year)
                        end.setText(Utils.formatCompleteLocalTime(mContext, endDate))
                    },
                    hour,
                    minute,
                    true
                )
                // Without a picked time the end date falls back to 23:59
                timePickerDialog.setOnDismissListener {
                    if (!timeSet) {
                        endDate = SupportUtils.formatDatePicker(
                            mContext, 23, 59, day, month, year
                        )
                        end.setText(Utils.formatCompleteLocalTime(mContext, endDate))
                    }
                }

                timePickerDialog.show()
            }, year, month, day)
            datePickerDialog.show()
        }

        // Reloads from page 1 with whatever start and end values the pickers left.
        btnSubmit.setOnClickListener {
            dialog.dismiss()
            loadInitialData()
        }

        // Restores the default range before reloading, matching what swipe-to-refresh does.
        btnClear.setOnClickListener {
            dialog.dismiss()
            startDate = Utils.startDate().toString()
            endDate = Utils.endDate().toString()
            loadInitialData()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {

        // Removes any items already present before adding the calendar item.
        menu?.clear()

        inflater?.inflate(R.menu.calender_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.calender -> {
                dateRange()
            }
        }
        // Reports every item as handled, not only the calendar one.
        return true
    }

}
