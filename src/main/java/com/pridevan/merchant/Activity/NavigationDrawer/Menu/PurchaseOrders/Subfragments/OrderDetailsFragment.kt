/*
 * Loads one purchase order by the "po_id" argument and shows its header, optional billing and
 * invoice fields, money totals and item list, with approve, reject and receive actions.
 * onCreateView binds the views and listeners in initialize, then calls fetchPO. fetchPO fills the
 * text fields and, only when an order arrived, calls its callback, which builds the adapter, sets
 * the action buttons from the order status and reveals the details. Each action ends in
 * refreshOrder, which runs the same fetch again. mPurchaseOrder and the three AtomicBoolean tap
 * guards are the shared state, and mPurchaseOrder exists only after the first successful fetch.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments

import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.Adapter.PurchaseOrderItemsAdapter
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.Dialogs.ReceiveOrdersDialog
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.ApiModel.PurchaseOrderModel
import com.pridevan.merchant.Endpoint.ApiModel.PurchaseOrderUpdateModel
import com.pridevan.merchant.Endpoint.Interface.FetchPurchaseOrderCallback
import com.pridevan.merchant.Endpoint.Interface.UpdatePurchaseInterface
import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.AclUtils
import com.pridevan.merchant.Utilities.PurchaseOrderACL
import com.pridevan.merchant.Utilities.SupportUtils
import com.pridevan.merchant.Utilities.Utils

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * Uses the platform android.app.Fragment, so activity and arguments are nullable, and the !! calls
 * below throw if the fragment is detached or was created without arguments.
 */
class OrderDetailsFragment : Fragment() {
    lateinit var mContext: Context
    /**
     * Assigned only in fetchPO's success path, so any code reading it before the first successful
     * load throws UninitializedPropertyAccessException.
     */
    lateinit var mPurchaseOrder: PurchaseOrderModel.Data.PurchaseOrder
    private lateinit var mPurchaseOrderItemsRecycler: RecyclerView

    private lateinit var mVendorName: TextView
    private lateinit var mDestination: TextView
    private lateinit var mExpectedOn: TextView
    private lateinit var mReceivedDate: TextView
    private lateinit var mPONumber: TextView

    private lateinit var mBillingDateLabel: TextView
    private lateinit var mBillingDate: TextView

    private lateinit var mInvoiceNumberLabel: TextView
    private lateinit var mInvoiceNumber: TextView

    private lateinit var mSubTotal: TextView
    private lateinit var mDiscount: TextView
    private lateinit var mTax: TextView
    private lateinit var mTotalAmount: TextView
    private lateinit var mTotalDueAmount: TextView

    private lateinit var mReceiveOrders: Button

    private lateinit var mSwipeRefresh: SwipeRefreshLayout

    private lateinit var mLoadingScreen: LinearLayout
    private lateinit var mOrderDetailsLayout: ConstraintLayout

    private lateinit var mApproveRejectLayout: LinearLayout
    private lateinit var mApprove: Button
    private lateinit var mReject: Button

    // Block repeated taps while a request or dialog is pending
    var receiveFlag = AtomicBoolean(true)
    /**
     * resetButtonFlags resets all three flags together, so the end of any one action also
     * re-enables the other two.
     */
    var approveFlag = AtomicBoolean(true)
    var rejectFlag = AtomicBoolean(true)

    val api = Api()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.fragment_order_details, container, false)
        initialize(view)
        // The first load passes a callback that only builds the adapter, because initializeAdapter
        // already applies the status-based buttons and shows the details layout.
        fetchPO(object : FetchPOCallback {
            override fun loaded() {
                initializeAdapter()
            }
        })
        return view
    }

    private fun initialize(view: View) {
        // Safe to force here only while the fragment is attached. onCreateView is called in that
        // state, and the same Context is later used for toasts, ACL checks and the dialog.
        mContext = activity!!

        mLoadingScreen = view.findViewById(R.id.loading_screen)
        mSwipeRefresh = view.findViewById(R.id.swipe_refresh)
        mOrderDetailsLayout = view.findViewById(R.id.order_details_layout)

        mVendorName = view.findViewById(R.id.vendor)
        mDestination = view.findViewById(R.id.destination)
        mExpectedOn = view.findViewById(R.id.expected_on)
        mReceivedDate = view.findViewById(R.id.receive_date)
        mPONumber = view.findViewById(R.id.po_number)

        mBillingDateLabel = view.findViewById(R.id.billing_date_label)
        mBillingDate = view.findViewById(R.id.billing_date)

        mInvoiceNumberLabel = view.findViewById(R.id.invoice_number_label)
        mInvoiceNumber = view.findViewById(R.id.invoice_number)

        mPurchaseOrderItemsRecycler = view.findViewById(R.id.order_items_recycler)

        mSubTotal = view.findViewById(R.id.subtotal)
        mDiscount = view.findViewById(R.id.discount)
        mTax = view.findViewById(R.id.tax)
        mTotalAmount = view.findViewById(R.id.total_amount)
        mTotalDueAmount = view.findViewById(R.id.total_due_amount)

        mApproveRejectLayout = view.findViewById(R.id.approve_reject_layout)
        mApprove = view.findViewById(R.id.approve)
        mReject = view.findViewById(R.id.reject)
        mReceiveOrders = view.findViewById(R.id.receive)

        // These ACL checks set the first visibility of the action buttons. orderStatusUpdated
        // later sets mReceiveOrders visibility through buttonState, which keeps it hidden without
        // the receive permission.
        if (AclUtils.isAllowed(mContext, PurchaseOrderACL.APPROVE))
            mApprove.visibility = View.VISIBLE
        else
            mApprove.visibility = View.GONE

        if (AclUtils.isAllowed(mContext, PurchaseOrderACL.REJECT))
            mReject.visibility = View.VISIBLE
        else
            mReject.visibility = View.GONE

        if (AclUtils.isAllowed(mContext, PurchaseOrderACL.RECEIVE))
            mReceiveOrders.visibility = View.VISIBLE
        else
            mReceiveOrders.visibility = View.GONE

        // The spinner is cleared by refreshOrder's callback on success, or by fetchPO's failure
        // branches otherwise.
        mSwipeRefresh.setOnRefreshListener { refreshOrder() }

        mApprove.setOnClickListener {
            // The flag is cleared before the request and restored in every callback, so a second
            // tap while the call is in flight does nothing. On success the reload refreshes the
            // status, so a pending_approval order that becomes approved hides the approve/reject
            // row and shows receive.
            if (approveFlag.get()) {
                approveFlag.set(false)

                api.updatePurchaseOrderStatus(mContext,
                        mPurchaseOrder.id,
                        PurchaseOrderUpdateModel("approved"),
                        object : UpdatePurchaseInterface {
                            override fun success(response: Response<ResponseBody>) {
                                Toast.makeText(mContext, "PO Approved", Toast.LENGTH_SHORT).show()
                                refreshOrder()
                                resetButtonFlags()
                            }

                            override fun failed(response: Response<ResponseBody>) {
                                Log.e("OrderDetailsFragment", "PO Approval failure " + response.body())
                                resetButtonFlags()
                            }

                            override fun error(t: Throwable?) {
                                Log.e("OrderDetailsFragment", "PO Approval error")
                                t?.printStackTrace()
                                resetButtonFlags()
                            }

                        })
            }
        }

        mReject.setOnClickListener {
            if (rejectFlag.get()) {
                rejectFlag.set(false)

                // Same guard pattern as approve, but sends "rejected". If the reloaded status is
                // not one of the three handled in orderStatusUpdated, both the approve/reject row
                // and receive are hidden.
                api.updatePurchaseOrderStatus(mContext,
                        mPurchaseOrder.id,
                        PurchaseOrderUpdateModel("rejected"),
                        object : UpdatePurchaseInterface {
                            override fun success(response: Response<ResponseBody>) {
                                Toast.makeText(mContext, "PO Rejected", Toast.LENGTH_SHORT).show()
                                refreshOrder()
                                resetButtonFlags()
                            }

                            override fun failed(response: Response<ResponseBody>) {
                                Log.e("OrderDetailsFragment", "PO Rejection failure " + response.body())
                                resetButtonFlags()
                            }

                            override fun error(t: Throwable?) {
                                Log.e("OrderDetailsFragment", "PO Rejection error")
                                t?.printStackTrace()
                                resetButtonFlags()
                            }

                        })
            }
        }


        mReceiveOrders.setOnClickListener {
            if (receiveFlag.get()) {
                receiveFlag.set(false)
                // All three dialog outcomes reload the order, including failure and error, so the
                // screen always reflects the server state after an attempt.
                val dialog = ReceiveOrdersDialog(mContext, mPurchaseOrder, object : UpdatePurchaseInterface {
                    override fun success(response: Response<ResponseBody>) {
                        refreshOrder()
                        resetButtonFlags()
                    }

                    override fun failed(response: Response<ResponseBody>) {
                        refreshOrder()
                        resetButtonFlags()
                    }

                    override fun error(t: Throwable?) {
                        refreshOrder()
                        resetButtonFlags()
                    }

                })
                // Closing the dialog without completing an action still re-enables the buttons.
                // Without this, receiveFlag would stay false and further taps would be ignored.
                dialog.setOnDismissListener {
                    resetButtonFlags()
                }
                dialog.show()
            }
        }
    }

    private fun initializeAdapter() {
        // A new adapter is built on every load, from a fresh ArrayList copy of the order's items,
        // so it never shares a list with the model object.
        mPurchaseOrderItemsRecycler.layoutManager = LinearLayoutManager(mContext)
        mPurchaseOrderItemsRecycler.adapter = PurchaseOrderItemsAdapter(mContext, ArrayList(mPurchaseOrder.items))

        // This replaces the ACL-only visibility set in initialize with visibility based on the
        // current status.
        orderStatusUpdated()

        screenState(View.GONE, View.VISIBLE)
    }

    private fun fetchPO(callback: FetchPOCallback) {
        // The loading screen is shown first. callback.loaded() hides it once the order is shown;
        // a failure hides it and the details, and says so.
        screenState(View.VISIBLE, View.GONE)
        // getLong returns 0 when "po_id" is absent, so a missing id still triggers a request
        // rather than failing here.
        api.fetchPurchaseOrder(activity!!, arguments!!.getLong("po_id"), object : FetchPurchaseOrderCallback {
            override fun success(response: Response<PurchaseOrderModel>) {

                // This is null when the body, data or list is missing, or when the list is empty.
                // Each of those cases takes the failure branch below.
                val order =
                        if (response.body()?.data?.purchase_order != null)
                            response.body()?.data?.purchase_order?.firstOrNull()
                        else null

                if (order != null) {
                    // order is non-null here, so the list has at least one element and get(0)
                    // returns that same first order.
                    mPurchaseOrder =
                            response.body()?.data?.purchase_order?.get(0) ?: throw NullPointerException()
                } else {
                    // Hiding both the loading screen and the details leaves the screen blank, with
                    // only the toast explaining why. The spinner is cleared so a swipe can retry.
                    Toast.makeText(mContext, "Failed to load purchase order", Toast.LENGTH_SHORT).show()
                    screenState(View.GONE, View.GONE)
                    mSwipeRefresh.isRefreshing = false
                    return
                }

                mVendorName.text = mPurchaseOrder.supplier_name
                mDestination.text = mPurchaseOrder.location.name
                // A null date shows "NA". Otherwise the string is passed through SupportUtils with
                // "yyyy-MM-dd" given for both format arguments. The received date below follows
                // the same rule.
                mExpectedOn.text =
                        if (mPurchaseOrder.delivery_date != null)
                            SupportUtils.calDateToString(
                                    SupportUtils.formatCompleteLocalTime(
                                            mContext,
                                            mPurchaseOrder.delivery_date ?: throw NullPointerException(),
                                            "yyyy-MM-dd",
                                            "yyyy-MM-dd"
                                    )
                            ).toString()
                        else "NA"

                mReceivedDate.text =
                        if (mPurchaseOrder.delivered_date != null)
                            SupportUtils.calDateToString(
                                    SupportUtils.formatCompleteLocalTime(
                                            mContext,
                                            mPurchaseOrder.delivered_date ?: throw NullPointerException(),
                                            "yyyy-MM-dd",
                                            "yyyy-MM-dd"
                                    )
                            ).toString()
                        else "NA"
                mPONumber.text = mPurchaseOrder.po_code

                // The label and value are hidden when the billing date is null or blank, and shown
                // again when a reload brings one.
                if (mPurchaseOrder.custom_attributes.billing_date != null) {
                    if (mPurchaseOrder.custom_attributes.billing_date?.isNotBlank() == true) {
                        mBillingDate.text = mPurchaseOrder.custom_attributes.billing_date
                        mBillingDateLabel.visibility = View.VISIBLE
                        mBillingDate.visibility = View.VISIBLE
                    } else {
                        mBillingDateLabel.visibility = View.GONE
                        mBillingDate.visibility = View.GONE
                    }
                } else {
                    mBillingDateLabel.visibility = View.GONE
                    mBillingDate.visibility = View.GONE
                }

                // The invoice number follows the same null-or-blank rule as the billing date.
                if (mPurchaseOrder.custom_attributes.invoice_no != null) {
                    if (mPurchaseOrder.custom_attributes.invoice_no?.isNotBlank() == true) {
                        mInvoiceNumber.text = mPurchaseOrder.custom_attributes.invoice_no
                        mInvoiceNumberLabel.visibility = View.VISIBLE
                        mInvoiceNumber.visibility = View.VISIBLE
                    } else {
                        mInvoiceNumberLabel.visibility = View.GONE
                        mInvoiceNumber.visibility = View.GONE
                    }
                } else {
                    mInvoiceNumberLabel.visibility = View.GONE
                    mInvoiceNumber.visibility = View.GONE
                }

                // Each of the five totals is formatted with the currency code that SupportUtils
                // returns for the context, looked up separately on each line.
                mSubTotal.text =
                        "Subtotal: ${
                            Utils.formatAmount(
                                    SupportUtils.getCurrencyCode(mContext), mPurchaseOrder.sub_total
                            )
                        }"
                mDiscount.text =
                        "Discount: ${
                            Utils.formatAmount(
                                    SupportUtils.getCurrencyCode(mContext), mPurchaseOrder.total_discount
                            )
                        }"
                mTax.text =
                        "Tax: ${
                            Utils.formatAmount(
                                    SupportUtils.getCurrencyCode(mContext), mPurchaseOrder.total_tax
                            )
                        }"
                mTotalAmount.text =
                        "Total Amount: ${
                            Utils.formatAmount(
                                    SupportUtils.getCurrencyCode(mContext), mPurchaseOrder.total_price
                            )
                        }"
                mTotalDueAmount.text =
                        "Total Due Amount: ${
                            Utils.formatAmount(
                                    SupportUtils.getCurrencyCode(mContext), mPurchaseOrder.due_amount
                            )
                        }"

                // Reached only after every field has been written, so the callback can rely on
                // mPurchaseOrder being set.
                callback.loaded()
            }

            // failed receives a Throwable and error receives a Response, but both produce the same
            // log, toast, blank screen and cleared spinner as the empty-order case.
            override fun failed(t: Throwable) {
                Log.e("OrderDetailsFragment", "Failed")
                Toast.makeText(mContext, "Failed to load purchase order", Toast.LENGTH_SHORT).show()
                screenState(View.GONE, View.GONE)
                mSwipeRefresh.isRefreshing = false
            }

            override fun error(response: Response<PurchaseOrderModel>) {
                Log.e("OrderDetailsFragment", "Error")
                Toast.makeText(mContext, "Failed to load purchase order", Toast.LENGTH_SHORT).show()
                screenState(View.GONE, View.GONE)
                mSwipeRefresh.isRefreshing = false
            }

        })
    }

    /**
     * Used by swipe-to-refresh and after each status change. The spinner is cleared once the
     * reload succeeds or fails.
     */
    fun refreshOrder() {
        // initializeAdapter already sets a new adapter, applies the status buttons and shows the
        // details. The calls after it repeat the same state, and then the swipe spinner is stopped
        // if it is running.
        fetchPO(object : FetchPOCallback {
            override fun loaded() {
                initializeAdapter()
                mPurchaseOrderItemsRecycler.adapter?.notifyDataSetChanged()
                orderStatusUpdated()
                screenState(View.GONE, View.VISIBLE)
                if (mSwipeRefresh.isRefreshing)
                    mSwipeRefresh.isRefreshing = false
            }

        })
    }

    /**
     * The first argument is the loading screen and the second is the details layout. Callers use
     * (VISIBLE, GONE) while fetching, (GONE, VISIBLE) once loaded and (GONE, GONE) on failure.
     */
    private fun screenState(progressBar: Int, details: Int) {
        mLoadingScreen.visibility = progressBar
        mOrderDetailsLayout.visibility = details
    }

    /**
     * Sets the visibility the status asks for; receive stays hidden without its ACL permission.
     */
    private fun buttonState(approveReject: Int, receiveOrders: Int) {
        mApproveRejectLayout.visibility = approveReject
        // For example, an approved order asks for receive to be VISIBLE, but a user without the
        // RECEIVE permission still gets GONE.
        mReceiveOrders.visibility = if (AclUtils.isAllowed(mContext, PurchaseOrderACL.RECEIVE)) receiveOrders else View.GONE
    }

    /**
     * Called from every action callback and from the dialog's dismiss listener, so the buttons
     * become usable again whatever the outcome.
     */
    fun resetButtonFlags() {
        receiveFlag.set(true)
        rejectFlag.set(true)
        approveFlag.set(true)
    }

    private fun orderStatusUpdated() {
        // received_partial and approved show receive, and pending_approval shows the
        // approve/reject row. The individual approve and reject buttons keep the ACL visibility
        // set in initialize, so the row shows only the buttons the user is allowed to use.
        when (mPurchaseOrder.status) {
            "received_partial" -> buttonState(View.GONE, View.VISIBLE)
            "approved" -> buttonState(View.GONE, View.VISIBLE)
            "pending_approval" -> buttonState(View.VISIBLE, View.GONE)
            else -> buttonState(View.GONE, View.GONE)
        }
    }
}
