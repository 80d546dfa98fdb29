/*
 * Shows search results, each a JSON object with "id" and "name", as one text row apiece. It passes
 * a tapped row's id and name to the CategoryClickInterface callback. The list given to the
 * constructor is held by reference and read through getCount and getItem.
 */
package com.pridevan.merchant.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import android.widget.Toast

import com.pridevan.merchant.Adapter.Interface.CategoryClickInterface
import com.pridevan.merchant.R

import org.json.JSONObject

class CategorySearchAdapter(context: Context, list: ArrayList<JSONObject>, var callback: CategoryClickInterface): BaseAdapter()
{
    var mContext: Context = context
    var mData: ArrayList<JSONObject> = list

    override fun getCount(): Int {
        return mData.size
    }

    override fun getItem(position: Int): JSONObject {
        return mData[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = LayoutInflater.from(mContext).inflate(R.layout.search_result_adapter, parent, false)
        var resultText = view.findViewById<TextView>(R.id.result_text)

        if (mData != null)
        {
            val data = mData.get(position)

            // get keeps the id in whatever JSON type it has, such as a number or a string, and
            // hands it to the callback unchanged. getString throws a JSONException when "name" is
            // missing.
            val id = data.get("id")
            val name = data.getString("name")

            resultText.text = name

            // The listener captures this row's own id and name, so each row reports its own entry.
            view.setOnClickListener {
                callback.clicked(id, name)
            }
        }
        else
        {
            Toast.makeText(mContext, "No Category Found", Toast.LENGTH_SHORT).show()
        }
        return view
    }
}
