/*
 * Lists the payments recorded against one purchase order, with pull-to-refresh. onCreateView binds
 * the views, gives the adapter the mPayments list and calls loadGRNPayments, which the swipe
 * listener also calls. Each load sends the "po_id" argument as purchase_order_id through a new Api
 * instance. On success it refills mPayments in place and uses screenState to switch the loading
 * view, empty message and spinner; both failure paths show a long toast.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments

import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.Adapter.GRNPaymentsAdapter
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.ApiModel.GRNPayment
import com.pridevan.merchant.Endpoint.Interface.GRNPaymentsCallback
import com.pridevan.merchant.R

import retrofit2.Response

class PaymentDetailsFragment : Fragment() {
    private lateinit var mPaymentsSwiper: SwipeRefreshLayout
    private lateinit var mLoadingScreen: LinearLayout
    private lateinit var mNoPaymentsScreen: TextView
    private lateinit var mPaymentsRecycler: RecyclerView

    /**
     * Shared by reference with GRNPaymentsAdapter, so updates must mutate this list rather than
     * replace it.
     */
    private var mPayments = ArrayList<GRNPayment.Data.PurchaseOrderPayment>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_payment_details, container, false)

        initViews(view)
        initAdapter()
        loadGRNPayments()

        mPaymentsSwiper.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadGRNPayments()
            }
        })

        return view
    }

    private fun initViews(view: View) {
        mPaymentsSwiper = view.findViewById(R.id.payments_swiper)
        mLoadingScreen = view.findViewById(R.id.loading_screen)
        // Stays hidden until loadGRNPayments shows it at the start of a request.
        mLoadingScreen.visibility = View.GONE
        mNoPaymentsScreen = view.findViewById(R.id.no_payments)
        mPaymentsRecycler = view.findViewById(R.id.payments_recycler)
    }

    private fun initAdapter() {
        mPaymentsRecycler.layoutManager = LinearLayoutManager(activity)
        mPaymentsRecycler.adapter = GRNPaymentsAdapter(activity, mPayments)
    }

    private fun loadGRNPayments() {
        // Loading view appears before the request; the spinner flag only has effect when the load
        // came from a swipe.
        screenState(View.VISIBLE, View.GONE, true)

        // Request parameters: just the purchase order id, read as a Long from the "po_id" argument
        // (0 if the key is missing).
        val map = HashMap<String, Any>()
        map["purchase_order_id"] = arguments.getLong("po_id")

        val api = Api()
        api.getGRNPayments(activity, map, object : GRNPaymentsCallback {
            override fun success(response: Response<GRNPayment>) {
                mPayments.clear()
                mPayments.addAll(response.body()!!.data.purchase_order_payment)
                // Redraw follows the in-place refill, since the adapter reads mPayments directly.
                mPaymentsRecycler.adapter?.notifyDataSetChanged()
                // Zero payments shows the empty message instead of an empty list; any payments
                // hide both overlays.
                if (mPayments.size > 0) {
                    screenState(View.GONE, View.GONE, false)
                } else {
                    screenState(View.GONE, View.VISIBLE, false)
                }
            }

            // Error response and thrown failure both clear the loading state, leave earlier rows
            // in place and show the same long toast.
            override fun failed(response: Response<GRNPayment>) {
                screenState(View.GONE, View.GONE, false)
                Toast.makeText(mLoadingScreen.context, mLoadingScreen.context.resources.getString(R.string.something_went_wrong_try_later), Toast.LENGTH_LONG).show()
            }

            override fun error(t: Throwable?) {
                t?.printStackTrace()
                screenState(View.GONE, View.GONE, false)
                Toast.makeText(mLoadingScreen.context, mLoadingScreen.context.resources.getString(R.string.something_went_wrong_try_later), Toast.LENGTH_LONG).show()
            }

        })
    }

    /**
     * The spinner value is applied only while a refresh is already showing, so this can stop the
     * spinner but never start it.
     */
    private fun screenState(progressBar: Int, noPayments: Int, refresh: Boolean) {
        mLoadingScreen.visibility = progressBar
        mNoPaymentsScreen.visibility = noPayments
        if (mPaymentsSwiper.isRefreshing)
            mPaymentsSwiper.isRefreshing = refresh
    }
}
