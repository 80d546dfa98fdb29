/*
 * Shows purchase orders in a list, one row per order with supplier, location, formatted creation
 * date and a status coloured by its value. The host creates the adapter with the two-argument
 * constructor, then pushes data with updateList, which swaps the backing list and asks the list
 * view to redraw. Each row's view button hands its order back through the OrderInterface callback.
 */
package com.pridevan.merchant.Adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.TextView

import com.pridevan.merchant.Adapter.Interface.OrderInterface
import com.pridevan.merchant.Endpoint.ApiModel.OrdersModel
import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.SupportUtils

import java.util.Date
import java.util.Locale

class OrderAdapter() : BaseAdapter() {
    lateinit var mContext : Context
    lateinit var mCallback : OrderInterface

    var mData = ArrayList<OrdersModel.Data.PurchaseOrder>()

    /**
     * Use this constructor: the no-argument primary constructor leaves mContext and mCallback
     * unset, and getView would then throw on first access.
     */
    constructor(context: Context, callback: OrderInterface) : this() {
        this.mContext = context
        this.mCallback = callback
    }

    override fun getCount(): Int {
        return mData.size
    }

    override fun getItem(position: Int): OrdersModel.Data.PurchaseOrder {
        return mData[position]
    }

    override fun getItemId(position: Int): Long
    {
        return position.toLong()
    }

    @SuppressLint("SetTextI18n")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View
    {
        val view : View = LayoutInflater.from(mContext).inflate(R.layout.order_adapter,parent,false)
        val Status  : TextView = view.findViewById(R.id.status_update)
        val Vendor  : TextView = view.findViewById(R.id.order_vendor_adapter)
        val ReceivingLoc  : TextView = view.findViewById(R.id.order_location_adapter)
        val Date  : TextView = view.findViewById(R.id.order_created_adapter)
        val mView  : Button = view.findViewById(R.id.btn_orders_view)

        // Shadows the list with this row's order, so the click listener below captures this one
        // item.
        var mData = mData[position]

        Vendor.text = mData.supplierName
        ReceivingLoc.text = mData.locationName

        // createdAt is parsed into a Date, and that Date's string form is reformatted by
        // SupportUtils for display.
        var mDate : Date? = SupportUtils.stringToDate(mData.createdAt.toString())
        var yyyMMdd : String? = SupportUtils.dateToString(mDate.toString())

        Date.text = yyyMMdd

        Status.text = mData.status.toString().uppercase(Locale.getDefault())

        // Matches the raw lowercase status: "closed" gives green, "returned" or "rejected" give
        // red, and anything else, such as "open", gives light blue.
        val color:Int = when (mData.status) {
            "closed" -> R.color.green
            "returned"-> R.color.red
            "rejected" -> R.color.red
            else-> R.color.light_blue
        }
        Status.setTextColor(mContext.resources.getColor(color))

        mView.setOnClickListener { mCallback.selected(mData) }

        return view
    }

    fun updateList(uData: ArrayList<OrdersModel.Data.PurchaseOrder>)
    {
        // Keeps the caller's list itself rather than a copy, so both share it.
        this.mData = uData
        notifyDataSetChanged()
    }

}
