/*
 * Lists a folder's fields with their name and type, and for choice-style types also shows the
 * stored option values as one joined string. Tapping the edit icon hands the whole field object to
 * the callback. The list is the caller's ArrayList, held by reference. Only the three-argument
 * constructor sets the context and callback that inflating and tapping need.
 */
package com.pridevan.merchant.Adapter.DocumentsAdapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents.FieldsInterface
import com.pridevan.merchant.Endpoint.DocumentsModel.GetFieldResponse
import com.pridevan.merchant.R

class FieldsAdapter : RecyclerView.Adapter<FieldsAdapter.ViewHolder> {

    lateinit var mContext: HomeActivity
    var mData: ArrayList<GetFieldResponse.Data.DocumentFolderField> = ArrayList()
    lateinit var mCallback: FieldsInterface

    constructor() {

    }

    constructor(context: HomeActivity, data: ArrayList<GetFieldResponse.Data.DocumentFolderField>, callback: FieldsInterface) {
        mContext = context
        mData = data
        mCallback = callback
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var mFieldName: TextView = itemView.findViewById(R.id.text_item_name)
        var mFieldType: TextView = itemView.findViewById(R.id.text_item_type)
        var mEdit: ImageView = itemView.findViewById(R.id.image_item_value_edit)
        var mMore : ImageView = itemView.findViewById(R.id.image_item_value_show_dropdown)
        var mMoreList : TextView = itemView.findViewById(R.id.text_items_value_list)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.field_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.count()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val field: GetFieldResponse.Data.DocumentFolderField = mData[position]

        holder.mFieldName.text = field.name
        holder.mFieldType.text = field.type

        // Matching is exact and case-sensitive: only these three type strings reveal the dropdown
        // icon and value list. Any other type, including null, hides both with GONE so they take
        // no space.
        if (field.type == "Multiple Choice" || field.type == "Checkbox" || field.type == "Dropdown"){
            holder.mMore.visibility = View.VISIBLE
            holder.mMoreList.visibility = View.VISIBLE

            val values : GetFieldResponse.Data.DocumentFolderField.Value? = field.value
            if (values?.options!=null){
                val options = values.options!!
                val count = options.size
                // Options are appended straight after the "Value" prefix with no separator, so
                // options ["Red","Blue"] give "ValueRedBlue", and an empty options list gives just
                // "Value".
                var content = "Value"
                for (i in 0 until count){
                    content+=options[i]
                }
                holder.mMoreList.text = content
            }
        }
        else{
            holder.mMore.visibility = View.GONE
            holder.mMoreList.visibility = View.GONE
        }

        // The field captured at bind time is passed, so the callback receives the same object held
        // in mData, not a copy.
        holder.mEdit.setOnClickListener {
            mCallback.selected(field)
        }
        holder.mMore.setOnClickListener {

        }
    }
}
