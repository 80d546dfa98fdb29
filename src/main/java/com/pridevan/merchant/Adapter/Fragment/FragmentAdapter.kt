/*
 * Fills a list with one row per JSONObject, showing its name plus whichever optional details the
 * object holds: an item count, a rate with discount or tax type, and an active or inactive colour
 * bar. For users whose stored type is not "merchant", each row reads a stored permission list to
 * decide whether edit and delete actions are offered. Tapping a row opens a popup menu whose
 * listener sends edit to the callback as clicked(id, name) and delete as delete(id, position).
 * getView sets the type, cUpdate and cDelete fields that showPopup later reads.
 */
package com.pridevan.merchant.Adapter.Fragment

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pridevan.merchant.Adapter.Interface.FragmentAdapterInterface
import com.pridevan.merchant.R
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

class FragmentAdapter(
    var mContext: Context,
    var mData: ArrayList<JSONObject>,
    var callback: FragmentAdapterInterface
) : BaseAdapter() {
    var cRead = ""
    var cCreate = ""
    /**
     * Holds "update" when the stored permission list contains it, otherwise empty; set by
     * preferenceCatAdapter and reread by getView and showPopup.
     */
    var cUpdate = ""
    var cDelete = ""
    /**
     * Reloaded from shared preferences on every getView; any value other than "merchant",
     * including empty, turns on the permission checks.
     */
    var type = ""
    override fun getCount(): Int {
        return mData.size
    }

    override fun getItem(position: Int): JSONObject {
        return mData[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Inflates a new row on every call and fills it from the JSONObject at this position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val layoutInflater = LayoutInflater.from(mContext)
        val view = layoutInflater.inflate(R.layout.fragment_tab_adapter, parent, false)
        val title = view.findViewById<TextView>(R.id.item_name)
        val more = view.findViewById<ImageView>(R.id.more)
        val itemCountLayout = view.findViewById<LinearLayout>(R.id.item_count_layout)
        val itemCountV = view.findViewById<TextView>(R.id.item_count)
        val otherField = view.findViewById<LinearLayout>(R.id.other_field)
        val rateV = view.findViewById<TextView>(R.id.rate)
        val typeV = view.findViewById<TextView>(R.id.type)
        val status = view.findViewById<View>(R.id.status)
        val item = getItem(position)
        // Both lookups throw JSONException when the key is missing, and neither is caught here.
        val id = item["id"]
        val name = item.getString("name")
        // getInt throws when itemCount is absent or not numeric, and the catch then hides the
        // count row.
        try {
            val itemCount = item.getInt("itemCount")
            itemCountV.text = ": $itemCount"
            itemCountLayout.visibility = View.VISIBLE
        } catch (e: JSONException) {
            itemCountLayout.visibility = View.GONE
        }
        // rate and isActive must both be present; if either is missing, the catch hides the status
        // bar and the extra fields. append adds to whatever text the inflated layout already
        // shows.
        try {
            val rate = item.getString("rate")
            val isActive = item.getBoolean("isActive")
            rateV.append(" $rate")
            try {
                val discountType = item.getString("type")
                // Any value other than "fixed" is shown as Variable; a missing key appends
                // nothing.
                if (discountType == "fixed") {
                    typeV.append(" : Fixed")
                } else {
                    typeV.append(" : Variable")
                }
            } catch (e: JSONException) {

            }
            // Checked on its own, so an object with both type and inclusionType gets both labels
            // appended.
            try {

                val taxType = item.getString("inclusionType")
                if (taxType == "inclusive") {
                    typeV.append(" : Include Tax in Item Price")
                } else {
                    typeV.append(" : Add Tax to Item Price")
                }
            } catch (e: JSONException) {

            }
            if (isActive) {

                status.setBackgroundColor(Color.parseColor("#228b22"))
            } else {
                // Darken the red by lowering its brightness
                val hsv = FloatArray(3)
                Color.colorToHSV(Color.parseColor("#FF0000"), hsv)
                // Scales the HSV value by 0.8; pure red has value 1, so the result is about
                // #CC0000.
                hsv[2] *= 0.8f
                status.setBackgroundColor(Color.HSVToColor(hsv))

            }
            status.visibility = View.VISIBLE
            otherField.visibility = View.VISIBLE
        } catch (e: JSONException) {
            status.visibility = View.GONE
            otherField.visibility = View.GONE
        }

        title.text = name
        val sh = mContext.getSharedPreferences("type", Context.MODE_PRIVATE)
        type = sh.getString("type", "")!!
        if (type != "merchant") {
            preferenceCatAdapter()
            // The more icon is hidden only when both permissions are missing; merchants always
            // keep it.
            if (cUpdate.isEmpty() && cDelete.isEmpty()) {
                more.visibility = View.GONE
            }
        }
        view.setOnClickListener {
            showPopup(mContext, more, position, id, name)
        }

        return view
    }

    /**
     * Reads a JSON string list stored under "category". A null value, "[]" or a parse failure
     * leaves the list empty, which clears both flags.
     */
    private fun preferenceCatAdapter() {
        val shx = mContext.getSharedPreferences("item", Context.MODE_PRIVATE)
        val json = shx.getString("category", null)
        var permissions = ArrayList<String>()
        if (json != null) {
            val gson = Gson()
            val type = object : TypeToken<ArrayList<String?>?>() {}.type
            if (json != "[]") {
                try {
                    permissions = gson.fromJson(json, type)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        cUpdate = if (!permissions.contains("update")) {
            ""
        } else {
            "update"
        }
        cDelete = if (!permissions.contains("delete")) {
            ""
        } else {
            "delete"
        }
    }

    private fun showPopup(context: Context, v: ImageView, position: Int, id: Any?, name: String?) {
        val popup = PopupMenu(v.context, v)
        val inflater = popup.menuInflater
        inflater.inflate(R.menu.fragment_adapter_menu, popup.menu)
        val edit = popup.menu.findItem(R.id.edit)
        val delete = popup.menu.findItem(R.id.delete)
        // Merchants see both menu items, and other users see only the permitted ones.
        val isMerchant = type == "merchant"
        if (!isMerchant) {
            if (cUpdate.isEmpty()) {
                edit.isVisible = false
            }
            if (cDelete.isEmpty()) {
                delete.isVisible = false
            }
        }
        popup.setOnMenuItemClickListener(
            MyMenuItemClickListener(
                context,
                position,
                id,
                callback,
                name
            )
        )


        popup.show()
    }

    /**
     * Keeps the row's id, name and position so a menu choice can reach the callback after the
     * popup is shown.
     */
    class MyMenuItemClickListener(
        var context: Context,
        var position: Int,
        var id: Any?,
        var callback: FragmentAdapterInterface,
        var name: String?
    ) : PopupMenu.OnMenuItemClickListener {
        override fun onMenuItemClick(menuItem: MenuItem?): Boolean {
            when (menuItem?.itemId) {
                R.id.edit -> {
                    // id!! throws if the row's id was null.
                    callback.clicked(id!!, name)
                }

                R.id.delete -> {
                    callback.delete(id!!, position)
                }
            }
            // Returns false for every item, including edit and delete.
            return false
        }
    }
}
