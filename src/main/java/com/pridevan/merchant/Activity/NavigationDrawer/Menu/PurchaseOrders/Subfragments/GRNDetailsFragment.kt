/*
 * Shows the transfer orders of one purchase order in a swipe-to-refresh list and opens a detail
 * dialog for a tapped one. onCreateView binds the views, attaches an adapter that shares the mGRN
 * list, shows the loading screen and starts loadGRN; a swipe or the adapter's refreshGRN runs it
 * again. loadGRN fetches the purchase order whose id is the "po_id" argument and refills mGRN in
 * place, while loadGRNDetails fetches one transfer order and hands it to GRNDetailsDialog.
 * screenState sets the loading view, empty message and refresh spinner together after each step.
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

import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.Adapter.GRNDetailsAdapter
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.Dialogs.GRNDetailsDialog
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.ApiModel.GRNModel
import com.pridevan.merchant.Endpoint.ApiModel.PurchaseOrderModel
import com.pridevan.merchant.Endpoint.Interface.FetchPurchaseOrderCallback
import com.pridevan.merchant.Endpoint.Interface.GRNDetailsCallback
import com.pridevan.merchant.R

import retrofit2.Response

class GRNDetailsFragment : Fragment() {
    private lateinit var mGRNSwiper: SwipeRefreshLayout
    private lateinit var mLoadingScreen: LinearLayout
    private lateinit var mNoGrnScreen: TextView

    private lateinit var mGRNRecycler: RecyclerView

    /**
     * The adapter holds this same list instance, so it is changed in place with clear and addAll;
     * assigning a new list would leave the adapter showing the old one.
     */
    private var mGRN = ArrayList<GRNModel.Data.TransferOrder>()

    private val api = Api()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_grndetails, container, false)

        initViews(view)
        initAdapter()
        screenState(View.VISIBLE, View.GONE, true)
        loadGRN()

        mGRNSwiper.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadGRN()
            }
        })

        return view
    }

    private fun initViews(view: View) {
        mGRNSwiper = view.findViewById(R.id.grn_swiper)
        mLoadingScreen = view.findViewById(R.id.loading_screen)
        // Hidden at bind time; screenState makes it visible when a load starts.
        mLoadingScreen.visibility = View.GONE
        mNoGrnScreen = view.findViewById(R.id.no_grn)
        mGRNRecycler = view.findViewById(R.id.grn_recycler)

    }

    private fun initAdapter() {
        mGRNRecycler.layoutManager = LinearLayoutManager(activity)
        mGRNRecycler.adapter = GRNDetailsAdapter(activity, mGRN, object : GRNSelectCallback {
            override fun selected(grn: GRNModel.Data.TransferOrder) {
                loadGRNDetails(grn.id)
            }

            override fun refreshGRN() {
                loadGRN()
            }
        })
    }

    private fun loadGRN() {
        screenState(View.VISIBLE, View.GONE, true)
        // Needs an arguments Bundle holding a Long under "po_id"; Bundle.getLong gives 0 when the
        // key is absent.
        api.fetchPurchaseOrder(activity, arguments.getLong("po_id"), object : FetchPurchaseOrderCallback {
            override fun success(response: Response<PurchaseOrderModel>) {
                mGRN.clear()
                // Only the first purchase order in the response is used; its transfer orders
                // become the list, and none come from an empty response.
                mGRN.addAll(response.body()!!.data.purchase_order.firstOrNull()?.transfer_order.orEmpty())
                // Redraw is needed after the in-place refill because the adapter reads mGRN
                // directly.
                mGRNRecycler.adapter?.notifyDataSetChanged()
                // With zero orders the loading view hides and the empty message shows; with, say,
                // 3 orders both are hidden and the list shows.
                if (mGRN.size > 0) {
                    screenState(View.GONE, View.GONE, false)
                } else {
                    screenState(View.GONE, View.VISIBLE, false)
                }
            }

            // A thrown failure and an error response both end the loading state and keep the
            // previous rows, adding only a short toast.
            override fun failed(t: Throwable) {
                t?.printStackTrace()
                screenState(View.GONE, View.GONE, false)
                Toast.makeText(mLoadingScreen.context, "Failed to load purchase order", Toast.LENGTH_SHORT).show()
            }

            override fun error(response: Response<PurchaseOrderModel>) {
                screenState(View.GONE, View.GONE, false)
                Toast.makeText(mLoadingScreen.context, "Failed to load purchase order", Toast.LENGTH_SHORT).show()
            }

        })
    }

    /**
     * Fetches one transfer order by id and opens the dialog with the first transfer order in the
     * response; on either error path no dialog opens.
     */
    private fun loadGRNDetails(grnId : Long) {
        api.getTransferOrderDetails(activity, grnId, object : GRNDetailsCallback {
            override fun success(response: Response<GRNModel>) {
                val grnDetailsDialog = GRNDetailsDialog(activity, response.body()!!.data.transfer_orders[0])
                grnDetailsDialog.show()
            }

            override fun error(t: Throwable) {
                t.printStackTrace()
            }

            override fun failed(response: Response<GRNModel>) {

            }

        })
    }

    /**
     * Takes View visibility constants for the loading view and empty message; refreshing is
     * written only while the spinner is already active, so false stops it and true keeps it, but
     * no call ever starts it.
     */
    private fun screenState(loading : Int, noGRN : Int, refreshing : Boolean) {
        mLoadingScreen.visibility = loading
        mNoGrnScreen.visibility = noGRN
        if (mGRNSwiper.isRefreshing)
            mGRNSwiper.isRefreshing = refreshing
    }
}
