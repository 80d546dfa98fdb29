/*
 * Lists inventory entries as tappable text rows and hands the tapped entry to the callback. Rows
 * read from mData, which updateList swaps for a new list before asking the view to redraw.
 */
package com.pridevan.merchant.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.pridevan.merchant.Endpoint.ApiModel.InventoryItemsModel
import com.pridevan.merchant.R

public class PurchaseOrderItemsAdapter(): BaseAdapter(){
    lateinit var mContext:Context
    lateinit var mData:ArrayList<InventoryItemsModel.Data.Inventory>
    lateinit var mCallback: ItemsInterface
    /**
     * Only this constructor sets the lateinit fields; an adapter built with the empty constructor
     * throws on first access, such as getCount.
     */
    constructor(context: Context,data:ArrayList<InventoryItemsModel.Data.Inventory>,callback:ItemsInterface) : this(){
        this.mContext = context
        this.mData = data
        this.mCallback = callback
    }
    override fun getCount(): Int {
        return mData.size
    }

    override fun getItem(position: Int): Any {
        return mData[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var currView:View = LayoutInflater.from(mContext).inflate(R.layout.items_list_adapter,parent,false)
        var name = currView.findViewById<TextView>(R.id.item_names_order)
        val inventory = mData[position]
        // For itemName Tea, variationName Large and price 3.5 the row reads Tea Large - 3.5.
        name.text = inventory.itemName+" "+inventory.variationName+" - "+inventory.price
        name.setOnClickListener{
            mCallback.selected(inventory)
        }
        return currView
    }

    public fun updateList(list: ArrayList<InventoryItemsModel.Data.Inventory>){
        mData = list
        this.notifyDataSetChanged()
    }
}
