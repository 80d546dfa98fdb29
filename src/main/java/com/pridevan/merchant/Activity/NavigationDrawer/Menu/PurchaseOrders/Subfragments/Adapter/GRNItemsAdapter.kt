/*
 * Binds each GRN line item to a grn_item_row view, showing its name, buying price, MRP, selling
 * price, quantity and discount, each passed through Utils.formatDecimal. Each row also shows a
 * line total worked out from the same fields. The item list is private and only read here, never
 * modified.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pridevan.merchant.Endpoint.ApiModel.GRNModel
import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.Utils

import java.util.ArrayList

/**
 * Adapter for adapting GRN Items List
 */
class GRNItemsAdapter(private val mContext: Context, private val mGRNItems: ArrayList<GRNModel.Data.TransferOrder.Item>) :
    RecyclerView.Adapter<GRNItemsAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        val view = LayoutInflater.from(mContext).inflate(R.layout.grn_item_row, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mGRNItems.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemVariation.text = mGRNItems[position].item_inventory.name
        holder.buyingPrice.text = Utils.formatDecimal(mGRNItems[position].buying_price).toString()
        holder.mrp.text = Utils.formatDecimal(mGRNItems[position].mrp).toString()
        holder.sellingPrice.text = Utils.formatDecimal(mGRNItems[position].price).toString()
        holder.qty.text = Utils.formatDecimal(mGRNItems[position].qty).toString()
        holder.discount.text = Utils.formatDecimal(mGRNItems[position].discount).toString()
        // The line total is buying price times quantity minus discount, so the discount is taken
        // off once for the whole line and not per unit: buying_price 12.5, qty 4 and discount 5
        // give 12.5 × 4 − 5 = 45.
        holder.itemPrice.text = Utils.formatDecimal(
            mGRNItems[position].buying_price * (mGRNItems[position].qty) - mGRNItems[position].discount
        ).toString()
    }

    /**
     * ViewHolder Class
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The views are looked up once when the holder is created, so binding only sets their
         * text.
         */
        val itemVariation: TextView = itemView.findViewById(R.id.variation_name)
        val buyingPrice: TextView = itemView.findViewById(R.id.buying_price)
        val mrp: TextView = itemView.findViewById(R.id.mrp)
        val sellingPrice: TextView = itemView.findViewById(R.id.selling_price)
        val qty: TextView = itemView.findViewById(R.id.qty)
        val discount: TextView = itemView.findViewById(R.id.discount)
        val itemPrice: TextView = itemView.findViewById(R.id.item_price)
    }
}
