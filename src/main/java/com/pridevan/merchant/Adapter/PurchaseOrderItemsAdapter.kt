package com.pridevan.merchant.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.pridevan.merchant.Endpoint.ApiModel.InventoryItemsModel
import com.pridevan.merchant.R

/**
 * mContext, mData and mCallback are lateinit and set only by the three-argument constructor.
 * Building through the empty one makes getCount throw.
 */
public class PurchaseOrderItemsAdapter(): BaseAdapter(){
    lateinit var mContext:Context
    lateinit var mData:ArrayList<InventoryItemsModel.Data.Inventory>
    lateinit var mCallback: ItemsInterface
    constructor(context: Context,data:ArrayList<InventoryItemsModel.Data.Inventory>,callback:ItemsInterface) : this(){
        this.mContext = context
        this.mData = data
        this.mCallback = callback
    }
    override fun getCount(): Int {
        return mData.size
    }

    override fun getItem(p0: Int): Any {
        return mData[p0]
    }

    override fun getItemId(p0: Int): Long {
        return p0.toLong()
    }

    override fun getView(p0: Int, p1: View?, p2: ViewGroup?): View {
        var currView:View = LayoutInflater.from(mContext).inflate(R.layout.items_list_adapter,p2,false)
        var name = currView.findViewById<TextView>(R.id.item_names_order)
        val holic = mData[p0]
        // For example, itemName "Tea", variationName "Large" and price 40 give "Tea Large - 40".
        name.text = holic.itemName+" "+holic.variationName+" - "+holic.price
        name.setOnClickListener{
            mCallback.selected(holic)
        }
        return currView
    }

    /**
     * This swaps in the given list rather than copying it, then redraws the rows.
     */
    public fun updateList(list: ArrayList<InventoryItemsModel.Data.Inventory>){
        mData = list
        this.notifyDataSetChanged()
    }
}
