/*
 * Lists plain status strings in the shared picker row. Tapping a row passes that exact string to
 * OrderStatusCallback.orderStatusSelected, so the callback gets the same text the user saw.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Adapters

import android.content.Context

import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Interfaces.OrderStatusCallback

import java.util.ArrayList

class OrderStatusAdapter(
    private val mContext: Context,
    private val mOrderStatus: ArrayList<String>,
    private val mOrderStatusCallback: OrderStatusCallback
): GenericDialogAdapter(mContext) {

    override fun getItemCount(): Int {
        return mOrderStatus.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setName(mOrderStatus[position])
        holder.itemView.setOnClickListener {
            mOrderStatusCallback.orderStatusSelected(mOrderStatus[position])
        }
    }
}
