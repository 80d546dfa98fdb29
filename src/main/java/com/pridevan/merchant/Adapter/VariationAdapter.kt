/*
 * Shows one row per JSON variation with its name and SKU, and hands the tapped row's "itemId"
 * value to the BarcodeSerachInterface callback.
 */
package com.pridevan.merchant.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.pridevan.merchant.Adapter.Interface.BarcodeSerachInterface
import com.pridevan.merchant.R
import java.util.ArrayList
import org.json.JSONObject

class VariationAdapter(
    var mContext: Context,
    var mData: ArrayList<JSONObject>,
    var callback: BarcodeSerachInterface
) : BaseAdapter() {
    override fun getCount(): Int = mData.size
    override fun getItem(position: Int): Any = mData[position]
    override fun getItemId(position: Int): Long {return position.toLong()}

    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        val mView = LayoutInflater.from(mContext).inflate(R.layout.barcode_variation_adapter,parent,false)
        val variation_name = mView.findViewById<TextView>(R.id.variation_name)
        val variation_sku = mView.findViewById<TextView>(R.id.variation_sku)

        // getString and get throw JSONException when "name", "sku" or "itemId" is missing; nothing
        // here catches it, so it propagates out of getView.
        val js = mData[position]
        val name = js.getString("name")
        val sku = js.getString("sku")
        // itemId is passed on untyped, as whatever JSON type it holds.
        val id = js.get("itemId")
        variation_name.text = name
        variation_sku.text = sku

        // The whole row is clickable, and each row's listener keeps the id captured when the row
        // was bound.
        mView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                callback.clicked(id)
            }
        })

        return mView
    }
}
