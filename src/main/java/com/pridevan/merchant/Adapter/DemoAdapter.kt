/*
 * Lists taxes as checkboxes labelled by name and reports ids as strings to a
 * CheckDiscountInterface callback when they are checked or unchecked. The starting ticks come from
 * discountList, a list of Int ids. Taps are not stored here, so a rebuilt row's tick depends only
 * on that list.
 */
package com.pridevan.merchant.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox

import com.pridevan.merchant.Adapter.Interface.CheckDiscountInterface
import com.pridevan.merchant.Endpoint.ApiModel.TaxModel
import com.pridevan.merchant.R

class DemoAdapter(var mContext: Context, mTaxList: ArrayList<TaxModel.Data.Taxes>, var discountList: ArrayList<Int>,
                  var callback: CheckDiscountInterface): BaseAdapter() {

    /**
     * Holds the given tax list by reference, not as a copy.
     */
    var mData: ArrayList<TaxModel.Data.Taxes> = mTaxList

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val rowView = LayoutInflater.from(mContext).inflate(R.layout.checkbox_adapter, parent, false)
        val data = mData[position]
        val name = data.name
        val id = data.id
        val checkBox = rowView.findViewById<CheckBox>(R.id.checkbox_id)

        checkBox.text = name

        // Pre-check entries already in the discount list and report them as checked
        if (discountList.contains(Integer.parseInt(id.toString())))
        {
            checkBox.isChecked = true
            callback.checked(id.toString())
        }

        // Taps only notify the callback and leave discountList unchanged, so unchecking tax 3 does
        // not stop its row from coming back ticked.
        checkBox.setOnClickListener {
            if (checkBox.isChecked)
            {
                callback.checked(id.toString())
            }
            else
            {
                callback.unchecked(id.toString())
            }
        }
        return rowView
    }

    override fun getItem(position: Int): Any {
        return mData[position]
    }

    override fun getCount(): Int {
        return mData.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
