/*
 * Shows each tax as a checkbox row and reports selection changes through the callback. The taxes
 * map holds the ids that start out checked. getView checks a row whose id is a key there and fires
 * checked for it during binding, so the receiver gets checked on every draw of such a row, not
 * only on taps. Taps fire checked or unchecked from the new state, and the adapter never edits the
 * map.
 */
package com.pridevan.merchant.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox

import com.pridevan.merchant.Adapter.Interface.CheckTaxInterface
import com.pridevan.merchant.Endpoint.ApiModel.TaxModel
import com.pridevan.merchant.R

class PurchaseOrderEditItemTaxAdapter: BaseAdapter{
    var mContext:Context
    var mData:ArrayList<TaxModel.Data.Taxes>
    var mTaxes:HashMap<Int,TaxModel.Data.Taxes>
    var callback:CheckTaxInterface

    constructor(mContext: Context, mTaxList: ArrayList<TaxModel.Data.Taxes>,taxes: HashMap<Int, TaxModel.Data.Taxes>,callback: CheckTaxInterface){
        this.mContext = mContext
        this.mData = mTaxList
        this.mTaxes = taxes
        this.callback= callback
    }

    override fun getCount(): Int {
        return mData.size
    }

    override fun getItem(position: Int): TaxModel.Data.Taxes {
        return mData[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * A fresh row is inflated on each call instead of reusing convertView, so a redrawn row takes
     * its checked state from the map again.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val currView: View = LayoutInflater.from(mContext).inflate(R.layout.checkbox_adapter, parent, false)
        val datum: TaxModel.Data.Taxes = mData[position]
        val tax_name = datum.name
        val id: Int? = datum.id
        val tax_rate = datum.rate

        val checkbox = currView.findViewById<CheckBox>(R.id.checkbox_id)
        checkbox.text = tax_name

        // id, name and rate must be non-null here and in the click handler, or the !! assertions
        // throw.
        if(mTaxes.containsKey(id!!)) {
            checkbox.isChecked = true
            callback.checked(id!!.toString(),tax_name!!.toString(),tax_rate!!.toString(),datum)
        }

        checkbox.setOnClickListener {
            if (checkbox.isChecked){
                callback.checked(id!!.toString(),tax_name!!.toString(),tax_rate!!.toString(),datum)
            }
            else{
                callback.unchecked(id!!.toString(),tax_name!!.toString(),tax_rate!!.toString(),datum)
            }
        }
        return currView
    }
}
