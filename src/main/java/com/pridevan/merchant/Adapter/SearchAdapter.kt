/*
 * Lists items by name with a count of their variations and reports a tapped row to the callback as
 * the item's id and name. Each getView call inflates a new row from search_adapter and binds it to
 * the item at that position in mData, the list fixed at construction.
 */
package com.pridevan.merchant.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.pridevan.merchant.Adapter.Interface.SearchClickInterface
import com.pridevan.merchant.Endpoint.ApiModel.ItemsModel
import com.pridevan.merchant.R

import org.json.JSONObject

class SearchAdapter: BaseAdapter{
    var mContext:Context
    var mData:ArrayList<ItemsModel.Data.Item>
    var callback:SearchClickInterface
    constructor(context:Context,list:ArrayList<ItemsModel.Data.Item>,callback: SearchClickInterface){
        this.mContext = context
        this.mData = list
        this.callback= callback
    }
    override fun getCount(): Int {
        return  mData.size
    }

    override fun getItem(position: Int): ItemsModel.Data.Item {
        return mData[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val currView:View = LayoutInflater.from(mContext).inflate(R.layout.search_adapter,parent,false)
        val item_n = currView.findViewById<TextView>(R.id.item_name)
        val desc = currView.findViewById<TextView>(R.id.item_description)
        val item = mData[position]
        val id = item.id
        val name = item.name
        // Every item must carry a non-null variation list, or this assertion throws while the row
        // is bound.
        val variations = item.variation!!
        val price_array = ArrayList<JSONObject>()
        if (variations.isNotEmpty()){
                for (variation in variations){
                    val obj = JSONObject()
                    obj.put("name",variation!!.name)
                    val inven = variation.inventory!!
                    if (inven.isNotEmpty()){
                        obj.put("price",inven[0]!!.price)
                    }
                    price_array.add(obj)
                }
        }

        item_n.text = "${name}"
        // An item with three variations shows 3 variants; the count is the list size, so an empty
        // list gives 0 variants.
        desc.text = "${variations.size} variants"
        // The whole row takes the tap, and name must be non-null by then or the !! throws.
        currView.setOnClickListener{
                callback.clicked(id,name!!.toString())
        }
        return currView
    }
}
