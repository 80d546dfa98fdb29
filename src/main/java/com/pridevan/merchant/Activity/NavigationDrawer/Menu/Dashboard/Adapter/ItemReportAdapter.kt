/*
 * Binds a list of JSON rows to report list items, each showing the item name in upper case, an
 * optional quantity and a currency-formatted net total. The currency code is fixed at construction
 * and used for every row. Each row must hold "itemName" and "netTotal"; "totalQuantity" is
 * optional.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Dashboard.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView

import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.Utils

import org.json.JSONObject

import java.util.Locale

class ItemReportAdapter(
    context: Context, mList: ArrayList<JSONObject>,
    currency: String
) : BaseAdapter() {
    /**
     * Passed with each net total to Utils.formatCurrenyWithPrice; it may be empty when no code was
     * stored.
     */
    var currencyCode = ""
    var mContext: Context
    var mData = ArrayList<JSONObject>()

    init {
        mData = mList
        mContext = context
        this.currencyCode = currency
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

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup?
    ): View? {

        var convertView: View? = convertView
        val layoutInflater: LayoutInflater = LayoutInflater.from(mContext)
        convertView = layoutInflater.inflate(
            R.layout.item_report, parent, false
        )
            val mName = convertView
                ?.findViewById<View>(R.id.title) as TextView
            val mQuantity = convertView
                ?.findViewById<View>(R.id.quantity) as TextView
            val quantityLayout = convertView
                ?.findViewById<View>(R.id.quantity_layout) as LinearLayout
            val mRevenue = convertView
                ?.findViewById<View>(R.id.value) as TextView

        // The row's keys are read through org.json getters, so a missing "itemName" or "netTotal"
        // throws JSONException out of getView.
        val jsonObject = mData[position]
        mName.text = jsonObject.getString("itemName").uppercase(Locale.getDefault())
        // The quantity block is shown only when the key exists, so rows built by
        // PaymentMethodFragment, which carry no "totalQuantity", hide it.
        if(jsonObject.has("totalQuantity")){

            mQuantity.text = Utils.formatDecimal(jsonObject.getDouble("totalQuantity"))
            quantityLayout.visibility = View.VISIBLE

        }else{
            quantityLayout.visibility = View.GONE
        }
        // A row with netTotal 100.0 gets the stored currency code and 100.0 for formatting.
        mRevenue.text = Utils.formatCurrenyWithPrice(currencyCode, jsonObject.getDouble("netTotal"))

        return convertView
    }

}
