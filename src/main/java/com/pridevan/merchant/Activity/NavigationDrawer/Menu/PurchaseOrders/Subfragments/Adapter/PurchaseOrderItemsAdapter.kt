/*
 * Shows the items of a purchase order as read-only rows of purchase_order_item_row, one per entry
 * in the given list. Each row shows the item and variation names and five numbers: ordered and
 * received quantity, selling price, tax and net purchases, each passed through
 * Utils.formatDecimal. No field can be edited and no listeners are set, so binding only copies
 * values into text views.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pridevan.merchant.Endpoint.ApiModel.PurchaseOrderModel
import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.Utils

import java.util.ArrayList

class PurchaseOrderItemsAdapter(
    private val mContext: Context,
    private val mItems: ArrayList<PurchaseOrderModel.Data.PurchaseOrder.Item>
) : RecyclerView.Adapter<PurchaseOrderItemsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PurchaseOrderItemsAdapter.ViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.purchase_order_item_row, parent, false)
        return ViewHolder(view)
    }

    /**
     * An empty list gives zero rows.
     */
    override fun getItemCount(): Int = mItems.size

    override fun onBindViewHolder(holder: PurchaseOrderItemsAdapter.ViewHolder, position: Int) {
        holder.itemName.text = mItems[position].item_name
        holder.variationName.text = mItems[position].item_variation_name
        holder.orderedQty.text = Utils.formatDecimal(mItems[position].quantity_required).toString()
        holder.receivedQty.text = Utils.formatDecimal(mItems[position].received_quantity).toString()
        holder.sellingPrice.text = Utils.formatDecimal(mItems[position].selling_price).toString()
        holder.tax.text = Utils.formatDecimal(mItems[position].tax)
        // The amount column shows net_purchases, where the receiving adapter shows total instead.
        holder.amount.text = Utils.formatDecimal(mItems[position].net_purchases).toString()
    }

    /**
     * Looks up the seven text views once when the row is created, so each rebind only sets their
     * text.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemName: TextView = itemView.findViewById(R.id.item_name)
        val variationName: TextView = itemView.findViewById(R.id.variation_name)
        val orderedQty: TextView = itemView.findViewById(R.id.ordered_qty)
        val receivedQty: TextView = itemView.findViewById(R.id.received_qty)
        val sellingPrice: TextView = itemView.findViewById(R.id.selling_price)
        val tax: TextView = itemView.findViewById(R.id.tax)
        val amount: TextView = itemView.findViewById(R.id.amount)
    }

}
