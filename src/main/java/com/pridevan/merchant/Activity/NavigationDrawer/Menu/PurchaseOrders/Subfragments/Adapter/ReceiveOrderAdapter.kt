/*
 * Lists the items of a purchase order for receiving, one receive_order_row each, with read-only
 * figures and a quantity field that the user types into or steps with add and reduce buttons. The
 * field is bounded from 0 to the remaining quantity, quantity_required minus received_quantity, by
 * an OrderQtyFilter for typing and by checks in the button listeners. Accepted changes go to the
 * ProceedToPayCallback given to the constructor, keyed by the item's id.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.Adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.Dialogs.ProceedToPayCallback
import com.pridevan.merchant.Endpoint.ApiModel.PurchaseOrderModel
import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.Utils

import java.util.ArrayList

class ReceiveOrderAdapter(
    private val mProceedToPayCallback: ProceedToPayCallback,
    private val mContext: Context,
    private val mItems: ArrayList<PurchaseOrderModel.Data.PurchaseOrder.Item>
) : RecyclerView.Adapter<ReceiveOrderAdapter.ViewHolder>() {

    /**
     * Tag for the Log.e calls in the reduce listener.
     */
    private val TAG = "ReceiveOrderAdapter"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReceiveOrderAdapter.ViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.receive_order_row, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = mItems.size

    override fun onBindViewHolder(holder: ReceiveOrderAdapter.ViewHolder, position: Int) {
        holder.itemName.text = mItems[position].item_name
        holder.variationName.text = mItems[position].item_variation_name
        holder.orderedQty.text = Utils.formatDecimal(mItems[position].quantity_required).toString()
        holder.receivedQty.text = Utils.formatDecimal(mItems[position].received_quantity).toString()
        holder.sellingPrice.text = Utils.formatDecimal(mItems[position].selling_price).toString()
        holder.tax.text = Utils.formatDecimal(mItems[position].tax).toString()
        holder.amount.text = Utils.formatDecimal(mItems[position].total).toString()
        // A recycled row first drops the filter of the item it showed before, so neither setText
        // nor later typing goes through it. The field then starts at the remaining quantity: 10
        // required with 4 received shows 6.
        holder.qty.filters = holder.qty.filters.filterNot { it is OrderQtyFilter }.toTypedArray()
        holder.qty.setText(
            Utils.formatDecimal((mItems[position].quantity_required - mItems[position].received_quantity)))
        // The new filter is added only after setText, so the starting value neither passes through
        // it nor gets reported as an edit.
        holder.qty.filters += OrderQtyFilter(
            0.0,
            mItems[position].quantity_required - mItems[position].received_quantity,
            object : ProceedToPayCallback {
                // OrderQtyFilter always reports item id 0, so this wrapper replaces it with the id
                // of the item bound at this position.
                override fun editQty(itemId: Long, qty: Double?) {
                    mProceedToPayCallback.editQty(mItems[position].id, qty)
                }
            })
        // A blank field falls back to its hint, which must parse as a number. The value rises by 1
        // only while below the remaining quantity: with 6 remaining, 5 becomes "6.0" and is
        // reported, and at 6 a tap does nothing.
        holder.add.setOnClickListener {
            if (holder.qty.text.toString().ifBlank { holder.qty.hint.toString() }.toDouble() < mItems[position].quantity_required - mItems[position].received_quantity) {
                holder.qty.setText(
                    if (holder.qty.text.isNullOrBlank()) "${holder.qty.hint.toString().toDouble() + 1}" else "${holder.qty.text.toString().toDouble() + 1}")
                mProceedToPayCallback.editQty(mItems[position].id, holder.qty.text.toString().toDoubleOrNull())
            }
        }
        // The value drops by 1 only while it is above 0, again reading the hint when the field is
        // blank.
        holder.reduce.setOnClickListener {
            Log.e(TAG,"before:hint: ${holder.qty.hint}, text: ${holder.qty.text}")
            if (holder.qty.text.toString().ifBlank { holder.qty.hint.toString() }.toDouble() > 0) {
                holder.qty.setText(if (holder.qty.text.isNullOrBlank()) "${holder.qty.hint.toString().toDouble() - 1}" else "${holder.qty.text.toString().toDouble() - 1}")
                Log.e(TAG,"after:hint: ${holder.qty.hint}, text: ${holder.qty.text}")
                // The new text is reported as parsed, and text that is not a number is reported as
                // null.
                mProceedToPayCallback.editQty(mItems[position].id, holder.qty.text.toString().toDoubleOrNull())
            }
        }
    }

    /**
     * Finds the row's views once at creation; qty, reduce and add get new filters and listeners on
     * every bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemName: TextView = itemView.findViewById(R.id.item_name)
        val variationName: TextView = itemView.findViewById(R.id.variation_name)
        val orderedQty: TextView = itemView.findViewById(R.id.ordered_qty)
        val receivedQty: TextView = itemView.findViewById(R.id.received_qty)
        val sellingPrice: TextView = itemView.findViewById(R.id.selling_price)
        val tax: TextView = itemView.findViewById(R.id.tax)
        val amount: TextView = itemView.findViewById(R.id.amount)
        val qty: EditText = itemView.findViewById(R.id.qty)
        val reduce: ImageView = itemView.findViewById(R.id.reduce)
        val add: ImageView = itemView.findViewById(R.id.add)
    }

}
