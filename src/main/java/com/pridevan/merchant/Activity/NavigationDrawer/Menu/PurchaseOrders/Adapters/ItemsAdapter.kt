/*
 * Lists inventory items in the shared picker row and reports the tapped item through
 * ItemCallback.itemSelected.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Adapters

import android.content.Context

import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Interfaces.ItemCallback
import com.pridevan.merchant.Endpoint.ApiModel.InventoryItemsModel

import java.util.ArrayList

class ItemsAdapter(
    mContext: Context,
    private val mItem: ArrayList<InventoryItemsModel.Data.Inventory>,
    private val mItemCallback: ItemCallback
) : GenericDialogAdapter(mContext) {

    override fun getItemCount(): Int {
        return mItem.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The row text joins the variation name and the buying price. For example, "Small" and
        // 12.5 give "Small - 12.5", and a null field is printed as the word null.
        holder.setName("${mItem[position]?.variationName} - ${mItem[position]?.buyingPrice}")
        holder.itemView.setOnClickListener {
            mItemCallback.itemSelected(mItem[position])
        }
    }
}
