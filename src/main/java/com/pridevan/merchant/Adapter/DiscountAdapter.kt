/*
 * Shows discount JSON objects as rows with a name, a rate, a fixed or variable type label and a
 * coloured status bar set from isActive. Tapping a row opens a popup menu anchored on the row's
 * more icon, and isActive decides which menu resource is inflated. A menu choice reaches
 * MyMenuItemClickListener, which passes the row's stored id and either its position or its name to
 * the DiscountAdapterInterface callback given at construction.
 */
package com.pridevan.merchant.Adapter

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

import com.pridevan.merchant.Adapter.Interface.DiscountAdapterInterface
import com.pridevan.merchant.R

import org.json.JSONException
import org.json.JSONObject

class DiscountAdapter(context: Context,list: ArrayList<JSONObject>,callback: DiscountAdapterInterface): BaseAdapter() {
    var mContext: Context
    /**
     * This is the same list object the caller passed, so getCount and getView always read the
     * caller's current contents.
     */
    var mData: ArrayList<JSONObject>
    var callback: DiscountAdapterInterface
    init {
        mContext = context
        mData = list
        this.callback=callback
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItem(position: Int): JSONObject {
        return mData[position]
    }

    override fun getCount(): Int {
        return mData.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val layoutInflater = LayoutInflater.from(mContext)
        // A new row is inflated on every call and convertView is ignored, so the text appended
        // below starts from the layout's own text each time and does not pile up across redraws.
        val view = layoutInflater.inflate(R.layout.discount_adapter, parent, false)
        val name=view.findViewById(R.id.item_name) as TextView
        val more=view.findViewById(R.id.more) as ImageView
        val other=view.findViewById(R.id.other_field) as LinearLayout
        val rate=view.findViewById(R.id.rate) as TextView
        val type=view.findViewById(R.id.type) as TextView
        val status=view.findViewById(R.id.status) as View
        val element= mData[position]
        // Both id and name are read outside the try, so a row missing either one throws
        // JSONException out of getView instead of reaching the branch that hides fields.
        val id=element["id"]
        val names=element.getString("name")
        // If rate or isActive is missing, the catch hides the status bar and the extra fields,
        // leaves the name unset and attaches no click listener.
        try {
            val rates=element.getString("rate")
            val enab=element.getBoolean("isActive")
            rate.append(" "+rates)
            try {
                // type is optional: when it is absent the label keeps its layout text. The
                // comparison is case-sensitive, so any other value, including "Fixed", shows
                // Variable.
                val types=element.getString("type")
                if(types=="fixed"){
                    type.append(" : Fixed")
                }
                else{
                    type.append(" : Variable")
                }
            }catch (e:JSONException){

            }
            if(enab){
                status.setBackgroundColor(Color.parseColor("#228b22"))
            }else{
                val red = Color.parseColor("#FF0000")
                val hsv = FloatArray(3)
                Color.colorToHSV(red, hsv)
                hsv[2] *= 0.8F // darken the value component
                status.setBackgroundColor(Color.HSVToColor(hsv))
            }
            status.visibility=View.VISIBLE
            other.visibility=View.VISIBLE
            name.text=names
            // enab and id are captured when the row is built, so the menu reflects the JSON as it
            // was at the last redraw.
            view.setOnClickListener {
                if(enab){
                    disablePopup(mContext,more,position,id,names)
                }else{
                    enablePopup(mContext,more,position,id,names)
                }

            }

        }catch (e:JSONException){
            status.visibility=View.GONE
            other.visibility=View.GONE
        }
        return view
    }

    private fun enablePopup(context: Context,imageview:ImageView,id_pos: Int,id_db:Any?,names: String) {
        val popup = PopupMenu(imageview.context, imageview)
        popup.menuInflater.inflate(R.menu.discount_tax_menu_enable, popup.menu)
        popup.setOnMenuItemClickListener(MyMenuItemClickListener(context,id_pos,id_db,callback,names))
        popup.show()
    }

    private fun disablePopup(context: Context,imageview:ImageView,id_pos: Int,id_db:Any?,names: String) {
        val popup = PopupMenu(imageview.context, imageview)
        popup.menuInflater.inflate(R.menu.discount_tax_menu, popup.menu)
        popup.setOnMenuItemClickListener(MyMenuItemClickListener(context,id_pos,id_db,callback,names))
        popup.show()
    }

    /**
     * Carries the row's id and list position, so the callback can act on the right entry without
     * looking the row up again.
     */
    class MyMenuItemClickListener(mContext: Context,position: Int,id:Any?,callback: DiscountAdapterInterface,name: String?) : PopupMenu.OnMenuItemClickListener {
        var context: Context
        var position: Int
        var id: Any?
        var name: String?
        var callback: DiscountAdapterInterface
        init {
            this.context=mContext
            this.position=position
            this.id=id
            this.callback=callback
            this.name=name
        }


        /**
         * Items other than edit, delete and enable are ignored. name!! cannot fail for this
         * adapter, because it always passes the non-null string from getString.
         */
        override fun onMenuItemClick(item: MenuItem?): Boolean {
            when (item?.itemId) {
                R.id.edit -> {
                    callback.clicked(id,name!!)
                }
                R.id.delete -> {
                    callback.delete(id,position)
                }
                R.id.enable -> {
                    callback.enable(id,position)
                }
            }
            return false
        }
    }
}
