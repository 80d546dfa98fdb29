/*
 * Binds a list of document records to rows showing each one's name and creation date, and reports
 * a tapped row's id and name to the callback. The list is the caller's own ArrayList, held by
 * reference, so changes the caller makes appear once the adapter is notified. The three-argument
 * constructor must be used, because the empty one leaves the context and callback uninitialized
 * and inflating or tapping would then throw.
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
import com.pridevan.merchant.Endpoint.DocumentsModel.GetDocumentsResponse
import com.pridevan.merchant.R

class DocumentAdapter : RecyclerView.Adapter<DocumentAdapter.ViewHolder> {

    lateinit var mContext: HomeActivity
    var mData: ArrayList<GetDocumentsResponse.Data.Document> = ArrayList()
    lateinit var mCallback: FoldersInterface

    constructor(context: HomeActivity, data: ArrayList<GetDocumentsResponse.Data.Document>, callback: FoldersInterface) {
        mContext = context
        mData = data
        mCallback = callback
    }

    constructor()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var mDocumentName: TextView = itemView.findViewById(R.id.document_name)
        var mDocumentDate: TextView = itemView.findViewById(R.id.document_date)
        var mDocumentView: LinearLayout = itemView.findViewById(R.id.document_view)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentAdapter.ViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.document_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.count()
    }

    override fun onBindViewHolder(holder: DocumentAdapter.ViewHolder, position: Int) {
        val document: GetDocumentsResponse.Data.Document = mData[position]

        holder.mDocumentName.text = document.name
        holder.mDocumentDate.text = document.createdAt

        holder.mDocumentView.setOnClickListener {
            // Both id and name must be non-null by the time the row is tapped, or the not-null
            // assertions throw; the document captured here is the one bound at this position.
            mCallback.selected(document.id!!, document.name!!)
        }
    }
}
