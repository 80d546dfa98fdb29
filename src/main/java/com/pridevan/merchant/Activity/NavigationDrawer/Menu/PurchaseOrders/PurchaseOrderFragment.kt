/*
 * Shows the current location's purchase orders in a list that loads page by page as the user
 * scrolls, with a filter dialog from the options menu and a button that opens a dialog for
 * creating an order. Each load goes through updatePurchaseOrders, which appends the orders it
 * receives to mPurchaseOrders and switches the view between the progress bar, the empty message
 * and the list. A refresh, a new filter or a scroll to the end changes mPage or mFilter and then
 * calls updatePurchaseOrders. The flags callLock, scrollLock and createPOFlag make sure only one
 * request, one page advance and one create dialog run at a time.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders

import android.app.Fragment
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pridevan.merchant.R
import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Adapters.PurchaseOrderAdapter
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Dialogs.CreatePurchaseOrderDialog
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Dialogs.PurchaseOrderFilterDialog
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Interfaces.FilterCallback
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Interfaces.PurchaseOrderCallback
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Modal.FilterModel
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.ApiModel.PurchaseOrderModel
import com.pridevan.merchant.Endpoint.Interface.GetPurchaseOrdersInterface
import com.pridevan.merchant.Utilities.SupportUtils

import java.util.concurrent.atomic.AtomicBoolean

import retrofit2.Response

/**
 * Also acts as the swipe-refresh listener, so a pull-to-refresh calls onRefresh.
 */
class PurchaseOrderFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    private lateinit var mContext: Context
    private lateinit var mPurchaseOrderRecycler: RecyclerView
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mPurchaseOrdersLayout: LinearLayout
    private lateinit var mNoPurchaseOrders: TextView
    private lateinit var mCreatePurchaseOrder: FloatingActionButton
    private lateinit var mFilterChips: LinearLayout
    private lateinit var mFilterChipsLayout: HorizontalScrollView
    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout

    private lateinit var mHomeActivity: HomeActivity
    private lateinit var mFilter: FilterModel

    /**
     * Set while a scroll-triggered page is being fetched, so repeated scroll callbacks at the list
     * end do not advance mPage more than once.
     */
    private var scrollLock = false
    /**
     * True while the create button may open a dialog. It is cleared when a dialog opens and set
     * again by resetButtonFlags.
     */
    var createPOFlag = AtomicBoolean(true)
    /**
     * True while a request is in flight. updatePurchaseOrders checks it and sets it, and every
     * response path clears it.
     */
    private var callLock = AtomicBoolean(false)
    /**
     * Holds every order loaded so far, in page order. It is cleared whenever mPage goes back to 1.
     */
    private val mPurchaseOrders = ArrayList<PurchaseOrderModel.Data.PurchaseOrder>()
    /**
     * The page number to request. It starts at 1.
     */
    private var mPage = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.fragment_purchase_order, container, false)
        // All lateinit views and mFilter must be set before updatePurchaseOrders reads them.
        initialize(view)
        updatePurchaseOrders()
        return view
    }

    override fun onResume() {
        super.onResume()
        // On the first display, onCreateView's request is usually still in flight, so this call is
        // dropped by callLock. Its page-1 answer still matches mPage and mFilter, so the list is
        // filled from it.
        refreshPurchaseOrders()
    }

    private fun initialize(view: View) {
        mContext = activity
        mHomeActivity = activity as HomeActivity
        mHomeActivity.toolbar.title = "Purchase Orders"

        mFilter = FilterModel()
        mFilterChipsLayout = view.findViewById(R.id.filter_chips_layout)
        mFilterChips = view.findViewById(R.id.filter_chips)

        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh)
        mSwipeRefreshLayout.setOnRefreshListener(this)

        mCreatePurchaseOrder = view.findViewById(R.id.create_purchase_order)
        mCreatePurchaseOrder.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                // A second tap while a dialog is open finds the flag false and does nothing.
                if (createPOFlag.get()) {
                    createPOFlag.set(false)
                    val dialog = CreatePurchaseOrderDialog(mContext, object: OrderCreateSuccessInterface {
                        override fun success() {
                            refreshPurchaseOrders()
                            resetButtonFlags()
                        }

                        override fun failed() {
                            resetButtonFlags()
                        }

                        override fun orderPlaced() {
                            resetButtonFlags()
                        }
                    })
                    // Dismissing the dialog any way at all re-enables the button, even when none
                    // of the order callbacks ran.
                    dialog.setOnDismissListener(object: DialogInterface.OnDismissListener{
                        override fun onDismiss(di: DialogInterface) {
                            resetButtonFlags()
                        }
                    })
                    dialog.show()
                }
            }
        })

        mProgressBar = view.findViewById(R.id.progress_bar)
        mNoPurchaseOrders = view.findViewById(R.id.no_purchase_orders)
        mPurchaseOrdersLayout = view.findViewById(R.id.purchase_orders_layout)
        mPurchaseOrderRecycler = view.findViewById(R.id.purchase_order_recycler)
        mPurchaseOrderRecycler.layoutManager = LinearLayoutManager(mContext)

        val callback = object: PurchaseOrderCallback {
            override fun selected(purchaseOrder: PurchaseOrderModel.Data.PurchaseOrder) {
                mHomeActivity.run {
                    // The detail screen is given only the order's id, under the "po_id" extra.
                    startActivity(Intent(mContext, PurchaseOrderActivity::class.java).apply {
                        putExtra("po_id", purchaseOrder.id)
                    })
                }
            }
        }
        mPurchaseOrderRecycler.adapter = PurchaseOrderAdapter(mContext, mPurchaseOrders, callback)

        mPurchaseOrderRecycler.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Example: with 20 loaded orders, 5 attached rows and the first visible at
                // position 15, 15 + 5 = 20, which meets the end check. With 33 orders, 33 % 20 is
                // not 0, so no further page is requested.
                val layoutManager = mPurchaseOrderRecycler.layoutManager as LinearLayoutManager
                val firstVisible = layoutManager.findFirstVisibleItemPosition()
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount

                // Load the next page once the end is reached and the loaded pages were full
                if (firstVisible + visibleItemCount == totalItemCount
                        && totalItemCount % 20 == 0
                        && scrollLock.not()) {
                    // Set before the request so further scroll events don't advance mPage again.
                    // It is cleared when a page with items arrives or the request fails.
                    scrollLock = true
                    mPage += 1
                    updatePurchaseOrders()
                }
            }
        })
    }

    /**
     * Each argument is a View visibility constant, applied to the progress bar, the empty message
     * and the list layout in that order.
     */
    private fun screenState(progressBar: Int, noItems: Int, itemsLayout: Int) {
        mProgressBar.visibility = progressBar
        mNoPurchaseOrders.visibility = noItems
        mPurchaseOrdersLayout.visibility = itemsLayout
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        // Clearing first leaves only filter_menu's items in the menu.
        menu?.clear()
        inflater?.inflate(R.menu.filter_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        if (item!!.itemId == R.id.filter) {
            // The dialog gets the current mFilter, so it can start from the filter already in use.
            val dialog = PurchaseOrderFilterDialog(activity, mFilter, object: FilterCallback {
                override fun apply(filterModel: FilterModel) {
                    // "All" clears the order status, and any payment label other than the two
                    // known ones clears it; the known labels are kept for resolveFilter.
                    mFilter = filterModel.apply {
                        supplier_id = if (supplier_id != -1) supplier_id else -1
                        order_status = when(order_status) {
                            "All" -> ""
                            else -> order_status
                        }
                        payment_status = when(payment_status) {
                            "Payment Pending", "Refund Payment Pending" -> payment_status
                            else -> ""
                        }
                        // Without a date, its format is cleared so that resolveFilter sends no
                        // from_date or to_date.
                        start_format = if (start_date.isNotBlank()) start_format else ""
                        end_format = if (end_date.isNotBlank()) end_format else ""
                    }
                    displayFilterChips(mFilter)
                    // The new filter starts over from an empty list on page 1.
                    mPurchaseOrders.clear()
                    mPurchaseOrderRecycler.adapter?.notifyDataSetChanged()
                    mPage = 1
                    updatePurchaseOrders()
                }
            })

            dialog.show()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun updatePurchaseOrders() {
        // Only one request runs at a time. A call made while another is in flight is dropped, not
        // queued; if a refresh or a new filter changed the page or filter meanwhile, the answer in
        // flight is dropped and the call is made for the current ones.
        if (callLock.get().not()) {
            callLock.set(true)
            screenState(View.VISIBLE, View.GONE, View.GONE)
            // Page and filter are captured here so the answer can be checked against the values
            // current when it arrives.
            val page = mPage
            val filter = mFilter

            val api = Api()
            api.getPurchaseOrders(mContext, resolveFilter(mFilter), mPage, SupportUtils.locationId(mContext), object : GetPurchaseOrdersInterface{
                override fun success(response: Response<PurchaseOrderModel>) {
                    callLock.set(false)
                    // The filter is compared by reference, so only replacing mFilter counts as a
                    // change.
                    if (page != mPage || filter !== mFilter) {
                        updatePurchaseOrders()
                        return
                    }
                    response.body()!!.data.purchase_order.run {
                        if (this.isNotEmpty()) {
                            mPurchaseOrders.addAll(this)
                            mPurchaseOrderRecycler.adapter?.notifyDataSetChanged()
                            // After an empty later page, scrollLock stays set, so scrolling
                            // requests no more pages until a page with items arrives.
                            scrollLock = false
                            screenState(View.GONE, View.GONE, View.VISIBLE)
                        } else if (mPurchaseOrders.isNotEmpty()) {
                            // An empty later page keeps the orders already listed.
                            screenState(View.GONE, View.GONE, View.VISIBLE)
                        } else {
                            // An empty first page shows the "no purchase orders" view.
                            screenState(View.GONE, View.VISIBLE, View.GONE)
                        }
                    }
                }

                override fun failed(response: Response<PurchaseOrderModel>) {
                    callLock.set(false)
                    // The failed page is asked again at the next scroll to the end.
                    if (mPage > 1) mPage -= 1
                    scrollLock = false
                    screenState(View.GONE, View.GONE, View.VISIBLE)
                    Toast.makeText(mContext, R.string.something_went_wrong_try_later, Toast.LENGTH_SHORT).show()
                }

                override fun error(t: Throwable?) {
                    // A thrown error is handled the same way as a failed response.
                    t?.printStackTrace()
                    callLock.set(false)
                    if (mPage > 1) mPage -= 1
                    scrollLock = false
                    screenState(View.GONE, View.GONE, View.VISIBLE)
                    Toast.makeText(mContext, R.string.something_went_wrong_try_later, Toast.LENGTH_SHORT).show()
                }
            })
        }
    }

    private fun displayFilterChips(filter: FilterModel) {
        // Set by chip(), so it records whether any chip was added.
        var chipsShown = false
        mFilterChips.removeAllViews()

        fun chip(textView: TextView): TextView {
            chipsShown = true
            return textView.apply {
                background = mContext.getDrawable(R.drawable.filter_chips_background)
                layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    this.marginEnd = 10
                }
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                setTextColor(context.resources.getColor(R.color.white))
                setPadding(10, 5, 10, 5)
                // This lays the chip out before it is added. The parent lays it out again later.
                layout(0,0,20,0)
            }
        }

        // The date chip appears only when both dates are set, e.g. "start - end".
        if (filter.run {start_date.isNotBlank() && end_date.isNotBlank()}) {
            mFilterChips.addView(
                    chip(TextView(mContext)).apply {
                        text = "${filter.start_date} - ${filter.end_date}"
                    }
            )
        }
        // The vendor label is shown as a chip, while the request itself filters by supplier_id.
        if (filter.vendor.isNotBlank()) {
            mFilterChips.addView(chip(TextView(mContext)).apply {
                text = filter.vendor
            })
        }
        if (filter.payment_status.isNotBlank()) {
            mFilterChips.addView(chip(TextView(mContext)).apply {
                text = filter.payment_status
            })
        }
        if (filter.order_status.isNotBlank()) {
            mFilterChips.addView(chip(TextView(mContext)).apply {
                chipsShown = true
                text = filter.order_status
            })
        }

        // The whole chip row is hidden when no filter is active.
        if (chipsShown) {
            mFilterChipsLayout.visibility = View.VISIBLE
        } else {
            mFilterChipsLayout.visibility = View.GONE
        }
    }

    /**
     * Builds the query map for getPurchaseOrders. Blank or missing date formats and a supplier_id
     * of -1 add no entry.
     */
    private fun resolveFilter(filter: FilterModel): HashMap<String, Any> {
        return HashMap<String, Any>().apply {
            if (filter.start_format?.isNotBlank() == true)
                this["from_date"] = filter.start_format!!

            if (filter.end_format?.isNotBlank() == true)
                this["to_date"] = filter.end_format!!

            if (filter.supplier_id != -1)
                this["supplier_id"] = filter.supplier_id

            // The two payment filters return early and carry their own status values, so
            // order_status is ignored for them.
            if (filter.payment_status != null) {
                // Example: "Payment Pending" gives is_paid=false, status[0]=received_partial and
                // status[1]=received_full, plus any date and supplier entries already added.
                when(filter.payment_status) {
                    "Payment Pending" -> {
                        this["is_paid"] = false
                        this["status[0]"] = "received_partial"
                        this["status[1]"] = "received_full"
                        return this
                    }
                    "Refund Payment Pending" -> {
                        this["is_refund_paid"] = false
                        this["status"] = "returned"
                        return this
                    }
                }

                // Known order labels map to fixed values. Any other label is sent lowercased, e.g.
                // "Cancelled" becomes "cancelled", and an empty label is sent as an empty status.
                this["status"] = when(filter.order_status) {
                    "Received Full" -> "received_full"
                    "Received Partial" -> "received_partial"
                    "Pending Approval" -> "pending_approval"
                    else -> filter.order_status!!.lowercase()
                }
            }
        }
    }

    override fun onRefresh() {
        refreshPurchaseOrders()
        // The swipe spinner stops at once, and the fragment's own progress bar shows the load that
        // follows.
        if (mSwipeRefreshLayout.isRefreshing) mSwipeRefreshLayout.isRefreshing = false
    }

    /**
     * This is called from onResume, onRefresh and after an order is created. If a request is
     * already in flight, the call is dropped, and the page check discards that answer only when it
     * was for a later page or an older filter.
     */
    fun refreshPurchaseOrders() {
        mPurchaseOrders.clear()
        mPurchaseOrderRecycler.adapter?.notifyDataSetChanged()
        mPage = 1
        updatePurchaseOrders()
    }

    /**
     * Called from every create-dialog outcome and from its dismiss listener, so the create button
     * works again.
     */
    fun resetButtonFlags() {
        createPOFlag.set(true)
    }
}
