/*
 * Shows one checkbox per JSON object, labelled by its "name". It records the checked ids in
 * checkedIds so that rows rebuilt later, for example after scrolling, keep their ticks. Each tap
 * first updates that set and then tells the CheckBoxInterface callback the id as an Int.
 */
package com.pridevan.merchant.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox

import com.pridevan.merchant.Adapter.Interface.CheckBoxInterface
import com.pridevan.merchant.R

import org.json.JSONObject

class CheckBoxAdapter(var mContext: Context, mList: ArrayList<JSONObject>,
                    var callback: CheckBoxInterface) : BaseAdapter()
{
    var mData: ArrayList<JSONObject> = mList
    /**
     * Holds ids as the string form of each JSON "id", so 7 and "7" are treated as the same entry,
     * and a repeated add has no effect.
     */
    val checkedIds = HashSet<String>()

    override fun getCount(): Int {
        return mData.size
    }

    override fun getItem(position: Int): Any
    {
        return mData[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val rowView = LayoutInflater.from(mContext).inflate(R.layout.checkbox_adapter, parent, false)
        val checkbox = rowView.findViewById<CheckBox>(R.id.checkbox_id)
        val data = mData[position]

        val id = data.get("id")
        val name = data.getString("name")

        checkbox.text = name
        // Rows are inflated fresh on each call, so the tick comes only from this set. For example,
        // id 7 checked earlier is stored as "7", and its row comes back checked.
        checkbox.isChecked = checkedIds.contains(id.toString())

        checkbox.setOnClickListener {
            // When the click listener runs, isChecked already holds the new state, so this branch
            // means the box was just ticked.
            if (checkbox.isChecked)
            {
                checkedIds.add(id.toString())
                // parseInt throws a NumberFormatException unless the id is whole-number text, for
                // example "7" becomes 7.
                callback.checked(Integer.parseInt(id.toString()))
            }
            else if (!checkbox.isChecked)
            {
                checkedIds.remove(id.toString())
                callback.unchecked(Integer.parseInt(id.toString()))
            }
        }
        return rowView
    }
}
