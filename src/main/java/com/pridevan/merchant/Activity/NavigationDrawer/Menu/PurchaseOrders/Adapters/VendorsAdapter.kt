/*
 * Lists suppliers by name in GenericDialogAdapter rows and sends the tapped supplier's id and name
 * through VendorCallback.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Adapters

import android.content.Context

import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Interfaces.VendorCallback
import com.pridevan.merchant.Endpoint.ApiModel.SupplierModel

class VendorsAdapter(mContext: Context, private val mVendor: ArrayList<SupplierModel.Data.Supplier?>, private val mVendorCallback: VendorCallback) : GenericDialogAdapter(mContext) {

    override fun getItemCount() = mVendor.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null supplier or null name shows as empty text.
        holder.setName(mVendor[position]?.name ?: "")

        holder.itemView.setOnClickListener {
            mVendorCallback.vendorSelected(mVendor[position]!!.id!!, mVendor[position]?.name ?: "")
        }
    }

}
