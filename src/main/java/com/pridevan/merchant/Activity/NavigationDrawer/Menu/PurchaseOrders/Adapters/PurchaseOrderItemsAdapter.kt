/*
 * Shows purchase order line items in a RecyclerView. Each row is filled from the list entry at its
 * position: name, variation, quantity, buying price, discount, tax and amount. Tapping a row opens
 * a popup menu anchored to the row's more icon. The edit and delete choices pass the position and
 * item back through ItemSelectCallback, so the list's owner makes the actual change. The adapter
 * reads mItems directly, and nothing here alters that list.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Dialogs.ItemSelectCallback
import com.pridevan.merchant.Model.ItemModelClass
import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.Utils

/**
 * Holds the caller's list by reference, so changes the owner makes appear only after the adapter
 * is notified.
 */
class PurchaseOrderItemsAdapter(val mContext: Context, val mItems: ArrayList<ItemModelClass>,
                                val mItemSelectCallback: ItemSelectCallback) : RecyclerView.Adapter<PurchaseOrderItemsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflates with attachToRoot false, because RecyclerView attaches the row itself.
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.pre_purchase_order_item_row, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mItems.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.itemName.setText(mItems[position].item_name)
        holder.variationName.setText(mItems[position].variation_name)
        // Quantity is shown as a Float, so a value of 3 appears as "3.0".
        holder.orderedQty.setText("${mItems[position].quantity.toFloat()}")
        // Buying price, discount, tax and amount all go through Utils.formatDecimal, so every
        // money column shares one format.
        holder.buyingPrice.setText("${Utils.formatDecimal(mItems[position].buying_price)}")
        holder.discount.setText("${Utils.formatDecimal(mItems[position].discount_value)}")
        holder.tax.setText("${Utils.formatDecimal(mItems[position].tax_amount)}")
        holder.amount.setText("${Utils.formatDecimal(mItems[position].amount)}")


        // The listener covers the whole row, while the popup is anchored to the more icon.
        holder.itemView.setOnClickListener {
            val popup = PopupMenu(mContext, holder.more)
            //inflating menu from xml resource
            popup.inflate(R.menu.pre_purchase_order_item_menu)
            //adding click listener
            popup.setOnMenuItemClickListener { item ->
                when (item.getItemId()) {
                    R.id.edit_item ->
                    {
                        // Edit passes the bound position and its item to the callback, and the
                        // adapter leaves the list untouched.
                        mItemSelectCallback.item(position, mItems[position])
                    }
                    R.id.delete_item ->
                    {
                        mItemSelectCallback.delete(position, mItems[position])
                    }
                }
                // Returning true marks the click as handled for every menu id, including ids
                // matched by neither branch.
                true
            }
            //displaying the popup
            popup.show()

        }

    }

    /**
     * Looks up the row views once per holder, so rebinding does not repeat findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemName: TextView = itemView.findViewById(R.id.item_name)
        val variationName: TextView = itemView.findViewById(R.id.variation_name)
        val orderedQty: TextView = itemView.findViewById(R.id.ordered_qty)
        val buyingPrice: TextView = itemView.findViewById(R.id.buying_price)
        val discount: TextView = itemView.findViewById(R.id.discount)
        val tax: TextView = itemView.findViewById(R.id.tax)
        val amount: TextView = itemView.findViewById(R.id.amount)
        val more: ImageView = itemView.findViewById(R.id.more)
    }

}
