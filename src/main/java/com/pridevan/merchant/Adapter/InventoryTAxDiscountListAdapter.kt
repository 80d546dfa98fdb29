/*
 * Lists taxes as checkboxes labelled with their names. Each user toggle goes to the
 * CheckDiscountInterface callback and is also recorded in checkedIds.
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

class InventoryTAxDiscountListAdapter(mContext: Context,mTaxList: ArrayList<TaxModel.Data.Taxes>, callback: CheckDiscountInterface):
    BaseAdapter() {
    var mContext: Context
    var mData: ArrayList<TaxModel.Data.Taxes>

    var callback: CheckDiscountInterface
    /**
     * Holds tax ids as strings and starts empty, so every box is unchecked until ticked. Being a
     * HashSet, it ignores repeated adds of the same id.
     */
    val checkedIds = HashSet<String>()
    init {
        this.mContext = mContext
        mData = mTaxList
        this.callback=callback
    }


    override fun getItem(position: Int): TaxModel.Data.Taxes {
        return mData[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return mData.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val layoutInflater = LayoutInflater.from(mContext)
        // Rows are inflated fresh on each call; a rebuilt row takes its check state from
        // checkedIds, which keeps the earlier toggles.
        val view = layoutInflater.inflate(R.layout.checkbox_adapter, parent, false)
        val element= mData[position]
        val name=element.name
        val id=element.id
        val checkbox=view.findViewById(R.id.checkbox_id) as CheckBox
        checkbox.text=name
        // This is set before the listener is attached, and setting isChecked does not fire click
        // listeners, so restoring the state sends nothing to the callback.
        checkbox.isChecked=checkedIds.contains(id.toString())
        checkbox.setOnClickListener {
            // A CheckBox flips its checked state before calling its click listener, so isChecked
            // here is already the new state. The callback runs before checkedIds is updated.
            if(checkbox.isChecked){
                callback.checked(id!!.toString())
                checkedIds.add(id.toString())
            }else{
                callback.unchecked(id!!.toString())
                checkedIds.remove(id.toString())
            }
        }
        return view
    }
}
