/*
 * Shows a list of option strings, each with a remove icon. Removing an option changes the shared
 * list directly, refreshes every row and then tells the callback which position was removed.
 */
package com.pridevan.merchant.Adapter.DocumentsAdapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents.SelectFieldInterface
import com.pridevan.merchant.R

class FieldOptionsAdapter : RecyclerView.Adapter<FieldOptionsAdapter.ViewHolder> {

    lateinit var mContext: HomeActivity
    var mData: ArrayList<String> = ArrayList()
    lateinit var mCallback: SelectFieldInterface

    constructor()

    constructor(context: HomeActivity,data: ArrayList<String>,callback: SelectFieldInterface){
        mContext = context
        mData = data
        mCallback = callback
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var mOption : TextView = itemView.findViewById(R.id.field_value)
        var mClose : ImageView = itemView.findViewById(R.id.field_remove)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FieldOptionsAdapter.ViewHolder {
        val view : View = LayoutInflater.from(mContext).inflate(R.layout.item_add_options_list,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.count()
    }

    override fun onBindViewHolder(holder: FieldOptionsAdapter.ViewHolder, position: Int) {
        val value : String = mData[position]
        // Empty strings get no text and no remove listener, so they cannot be removed from this
        // row.
        if (value.length>0){
            holder.mOption.text = value
            holder.mClose.setOnClickListener {
                // remove(value) drops the first equal string, so with duplicates ["a","a"] tapping
                // the second row removes index 0. The callback still gets the position captured at
                // bind time, 1, after the list has already shrunk.
                mData.remove(value)
                notifyDataSetChanged()
                mCallback.selected(position)
            }
        }
    }
}
