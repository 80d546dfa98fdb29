/*
 * Shows each tax as a checkbox row in a list adapter and keeps the caller's list of selected tax
 * ids in step with taps. getView checks rows whose id is already in that list and reports them
 * through CheckTaxInterface.checked. After that, each tap adds or removes the id and reports
 * checked or unchecked. The selection list is the very object passed in, so the caller sees every
 * change.
 */
package com.pridevan.merchant.Adapter.Interface

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox

import com.pridevan.merchant.Endpoint.ApiModel.TaxModel
import com.pridevan.merchant.R

class PurchaseOrderTaxListAdapter (mContext: Context, mTaxList: MutableList<TaxModel.Data.Taxes>,  taxes: ArrayList<Int>, callback: CheckTaxInterface) : BaseAdapter() {
    var mContext: Context
    /**
     * Holds the passed list itself, not a copy, so getCount and getItem always read its current
     * contents.
     */
    var mData: List<TaxModel.Data.Taxes>

    var callback : CheckTaxInterface
    /**
     * Selected tax ids, shared with the caller and edited on each tap.
     */
    var mTaxes: ArrayList<Int>

    override fun getItem(position: Int): TaxModel.Data.Taxes {
        return mData.get(position)
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Inflates a fresh row on every call, so a selected row reports checked again each time it is
     * drawn.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val taxView = LayoutInflater.from(mContext).inflate(R.layout.checkbox_adapter, parent, false)
        val item = mData.get(position)
        val name = mData.get(position).name
        val id = mData.get(position).id
        val rate = mData.get(position).rate

        // android checkbox
        val checkBox = taxView.findViewById(R.id.checkbox_id) as CheckBox
        checkBox.text = name
        Log.e("taxAdapter", "taxIds: "+item.id )

        // pre-selected taxes are checked and reported to the callback
        if (mTaxes.isNotEmpty()) {

            // With no selection this block is skipped, so item.id!! is never reached; otherwise a
            // tax with a null id throws here.
            if(mTaxes.contains(item.id!!))
            {
                checkBox.isChecked=true
                callback.checked(id!!.toString(),name!!.toString(),rate!!.toString(),item)
            }
        }
        // CompoundButton toggles before click listeners run, so isChecked already holds the new
        // state here. mTaxes follows the tap, so a redrawn row keeps the state the user chose.
        checkBox.setOnClickListener {
            if (checkBox.isChecked) {
                mTaxes.add(id!!)
                callback.checked(id!!.toString(),name!!.toString(),rate!!.toString(),item)
            } else {
                mTaxes.remove(id!!)
                callback.unchecked(id!!.toString(),name!!.toString(),rate!!.toString(),item)
            }
        }

        return taxView
    }

    override fun getCount(): Int {
        return mData.size
    }

    init {
        this.mContext = mContext
        mData = mTaxList
        this.callback = callback
        mTaxes = taxes
    }
}
