/*
 * Base RecyclerView adapter for one-line picker lists. It inflates generic_row for each row and
 * wraps it in a ViewHolder whose only operation is setName. Subclasses supply getItemCount and
 * onBindViewHolder, so each list differs only in its data and its click callback.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pridevan.merchant.R

abstract class GenericDialogAdapter(private val mContext: Context): RecyclerView.Adapter<GenericDialogAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params resolve.
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.generic_row, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        private var itemName: TextView = itemView.findViewById<TextView>(R.id.item_name)
        fun setName(name: String) {
            itemName.text = name
        }
    }
}
