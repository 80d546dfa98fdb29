/*
 * Lets the user pick one purchase order status from a fixed list of labels and passes the picked
 * label to the caller's callback, then dismisses. The dialog is its own OrderStatusCallback for
 * the adapter, so row taps come back through orderStatusSelected. The list is built locally, so
 * search and pull-to-refresh are switched off once the dialog is created.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Dialogs

import android.content.Context

import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Adapters.GenericDialogAdapter
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Adapters.OrderStatusAdapter
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Interfaces.OrderStatusCallback

/**
 *    order status dialog
 */
class OrderStatusDialog(
        private val mContext: Context,
        private val mOrderStatusCallback: OrderStatusCallback
) : GenericDialog(mContext), OrderStatusCallback {

    /**
     * Labels are shown in this order and handed to the adapter; a selection comes back as one of
     * these strings.
     */
    private val mOrderStatusValues = arrayListOf(
            "All",
            "Pending Approval",
            "Approved",
            "Received Partial",
            "Received Full",
            "Closed",
            "Rejected"
    )

    override var type = "Order Status"
    override var adapter: GenericDialogAdapter = OrderStatusAdapter(mContext, mOrderStatusValues, this)

    override fun subOnCreate() {
        super.subOnCreate()
        // remove search option
        hideSearchView()
        // prevent pull down to refresh operation in this case
        // not needed, static values displayed
        preventRefresh()
    }

    /**
     * The callback is notified before the dialog is dismissed.
     */
    override fun orderStatusSelected(orderStatus: String) {
        mOrderStatusCallback.orderStatusSelected(orderStatus)
        dismiss()
    }
}
