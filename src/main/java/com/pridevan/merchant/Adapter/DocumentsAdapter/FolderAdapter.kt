/*
 * Shows document folders by name in a RecyclerView and passes the tapped folder's id and name to
 * the callback. The list can be given at construction or swapped later through setData, which
 * redraws every row. The empty primary constructor leaves context and callback unset, so binding
 * fails unless the secondary constructor was used.
 */
package com.pridevan.merchant.Adapter.DocumentsAdapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents.FoldersInterface
import com.pridevan.merchant.Endpoint.DocumentsModel.CategoryFolderResponse
import com.pridevan.merchant.R

import java.util.ArrayList

class FolderAdapter(): RecyclerView.Adapter<FolderAdapter.ViewHolder>() {

    lateinit var mContext: HomeActivity
    var mData = ArrayList<CategoryFolderResponse.Data.DocumentFolder>()
    lateinit var mCallback: FoldersInterface

     inner class ViewHolder(view:View) : RecyclerView.ViewHolder(view) {

        var mName = view.findViewById<TextView>(R.id.folder_name)
        var mFolder = view.findViewById<LinearLayout>(R.id.folder_click)
    }

    constructor(context: HomeActivity, data: ArrayList<CategoryFolderResponse.Data.DocumentFolder>, callback: FoldersInterface):this(){
        mContext = context
        mData = data
        mCallback = callback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(mContext).inflate(R.layout.folders_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
       return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val folder = mData[position]

        // Every folder must have a name: a null one throws here when its row is bound, before any
        // tap.
        holder.mName.text = folder.name!!.toString()

        holder.mFolder.setOnClickListener {
            // The folder captured at bind time is reported, so a recycled row sends its current
            // item; a null id throws on tap.
            mCallback.selected(folder.id!!, folder.name!!)
        }

    }

    /**
     * Swaps in the given list by reference without copying it, then tells the view that all items
     * changed, so every visible row is rebound rather than only the changed ones.
     */
    fun setData(data: ArrayList<CategoryFolderResponse.Data.DocumentFolder>){
        this.mData = data
        notifyDataSetChanged()
    }
}
