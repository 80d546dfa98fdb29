/*
 * Binds purchase orders to purchase_order_row cards showing PO code, supplier, destination
 * location, expected delivery date and a coloured status badge. Missing values get text fallbacks.
 * The raw status string picks both the badge text and its background drawable. A tap on a card
 * hands the whole order to PurchaseOrderCallback.selected.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Interfaces.PurchaseOrderCallback
import com.pridevan.merchant.Endpoint.ApiModel.PurchaseOrderModel
import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.SupportUtils

import java.util.ArrayList

class PurchaseOrderAdapter(
    private val mContext: Context,
    private val mPurchaseOrders: ArrayList<PurchaseOrderModel.Data.PurchaseOrder>,
    private val mPurchaseOrderCallback: PurchaseOrderCallback
): RecyclerView.Adapter<PurchaseOrderAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.purchase_order_row, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mPurchaseOrders.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A blank or whitespace-only po_code shows "N/A" instead of an empty cell.
        holder.poNumber.text = if (mPurchaseOrders[position].po_code.isBlank()) "N/A" else mPurchaseOrders[position].po_code
        holder.vendor.text = mPurchaseOrders[position].supplier_name
        holder.destination.text = mPurchaseOrders[position].location.name
        // A null delivery_date shows "NA". Otherwise the date is passed to SupportUtils with
        // yyyy-MM-dd as both patterns, and the result is turned into display text.
        holder.expectedOn.text = if (mPurchaseOrders[position].delivery_date != null)
            SupportUtils.calDateToString(SupportUtils.formatCompleteLocalTime(mContext,
                mPurchaseOrders[position].delivery_date!!, "yyyy-MM-dd", "yyyy-MM-dd")).toString() else "NA"
        // Underscores become spaces and only the first letter is upper-cased, so
        // "partially_received" shows as "Partially received".
        holder.statusLabel.text = mPurchaseOrders[position].status.replace("_", " ").capitalize()
        // The match runs on the raw status, not the formatted label. "rejected" and "returned"
        // share red, and every other value, including unknown ones, falls to blue.
        holder.statusLabel.setBackgroundResource(
            when (mPurchaseOrders[position].status) {
                "approved" -> R.drawable.status_label_green
                "rejected" -> R.drawable.status_label_red
                "returned" -> R.drawable.status_label_red
                else -> R.drawable.status_label_blue
            })
        holder.view.setOnClickListener {
            mPurchaseOrderCallback.selected(mPurchaseOrders[position])
        }
    }

    /**
     * Looks up the five TextViews once when the holder is created, so binding a recycled row only
     * sets text and never searches the layout again.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val view = itemView
        val poNumber: TextView
        val vendor: TextView
        val destination: TextView
        val expectedOn: TextView
        val statusLabel: TextView

        init {
            poNumber = itemView.findViewById<TextView>(R.id.po_number)
            vendor = itemView.findViewById<TextView>(R.id.vendor)
            destination = itemView.findViewById<TextView>(R.id.destination)
            expectedOn = itemView.findViewById<TextView>(R.id.expected_on)
            statusLabel = itemView.findViewById<TextView>(R.id.status_label)
        }
    }
}
