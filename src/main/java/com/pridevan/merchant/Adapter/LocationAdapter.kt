/*
 * Lists locations with their name and a one-line address, and highlights the row whose position
 * equals selection. Tapping a row passes its id, name, position and view to the
 * LocationOnClickInterface callback and then marks that view selected.
 */
package com.pridevan.merchant.Adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.pridevan.merchant.Endpoint.ApiModel.LocationModel
import com.pridevan.merchant.Interface.LocationOnClickInterface
import com.pridevan.merchant.R

class LocationAdapter(mContext: Context,mLocationList: ArrayList<LocationModel.Data.Location>,selection:Int?, callback:LocationOnClickInterface):BaseAdapter() {
    var mContext: Context
    var mData: ArrayList<LocationModel.Data.Location>
    var callback: LocationOnClickInterface
    /**
     * Position of the highlighted row, or null for none. It is read on each getView call.
     */
    var selection:Int?
    init {
        this.mContext = mContext
        mData = mLocationList
        this.callback=callback
        this.selection=selection
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItem(position: Int): LocationModel.Data.Location {
        return mData[position]
    }

    override fun getCount(): Int {
        return mData.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val layoutInflater = LayoutInflater.from(mContext)
        // Each row is inflated fresh, so rows that do not match selection keep the layout's
        // default colours and icons without needing a reset.
        val view = layoutInflater.inflate(R.layout.location_adapter, parent, false)
        val parent=view.findViewById(R.id.parent) as RelativeLayout
        val name=view.findViewById(R.id.location_name) as TextView
        val address=view.findViewById(R.id.location_address) as TextView
        val shop=view.findViewById(R.id.shop) as ImageView
        val next=view.findViewById(R.id.next) as ImageView

        if(selection!=null){
            if(selection==position){
                name.setTextColor(Color.parseColor("#ff8c00"))
                address.setTextColor(Color.parseColor("#ff8c00"))
                shop.setImageResource(R.drawable.ic_shop_orange)
                next.setImageResource(R.drawable.ic_next_white)
            }

        }

        val element= mData[position]
        val data=getItem(position)
        val id=element.id
        val names=element.name
        // Every location must have an address, because address!! throws otherwise.
        val ad=element.address!!
        val city=ad.city
        val region=ad.region
        val country=ad.country
        val pin=ad.postal_code
        val line1=ad.address_line_1
        val line2=ad.address_line_2

        name.text=names
        // Parts are joined by commas, and the postal code follows the country after a hyphen. For
        // example, 12 Main St, Suite 4, Springfield, IL, US and 62701 give "12 Main St,Suite
        // 4,Springfield,IL,US-62701".
        address.text="$line1,$line2,$city,$region,$country-$pin"

        // setSelected runs after the callback, so the callback sees the view before it is marked
        // selected.
        view.setOnClickListener {
            callback.clicked(id,names,position,view)
            view.setSelected(true)

        }
        return view
    }
}
