/*
 * Lists locations in the shared picker row. A tap passes that location's id, converted to Long,
 * and its name to LocationsCallback.locationSelected.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Adapters

import android.content.Context

import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Interfaces.LocationsCallback
import com.pridevan.merchant.Endpoint.ApiModel.LocationModel

import java.util.ArrayList

class LocationsAdapter(
    mContext: Context,
    private val mLocation: ArrayList<LocationModel.Data.Location>,
    private val mLocationCallback: LocationsCallback
) : GenericDialogAdapter(mContext) {

    override fun getItemCount(): Int {
        return mLocation.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null name shows as an empty row rather than the text null, and the same empty fallback
        // is what the callback receives.
        holder.setName(mLocation[position]?.name ?:"")
        holder.itemView.setOnClickListener {
            mLocationCallback.locationSelected(
                mLocation[position]?.id!!.toLong(),
                mLocation[position]?.name ?:""
            )
        }
    }
}
