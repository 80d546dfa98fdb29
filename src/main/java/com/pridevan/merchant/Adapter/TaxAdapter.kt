/*
 * Binds a list of tax records to rows that show the name, the rate, the inclusion wording and a
 * coloured active/inactive marker, plus an overflow icon that opens a popup menu. getView reads
 * the user type from the "type" preferences. For any user other than "merchant", it also reads the
 * "tax" permission list from the "item" preferences through preferenceTaxAdapter. Both results are
 * stored in the shared fields type and cUpdate, which the popups read later to decide which
 * entries to show. MyMenuItemClickListener turns the chosen entry into a clicked, delete or enable
 * call on the TaxAdapterInterface callback.
 */
package com.pridevan.merchant.Adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MenuInflater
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
import com.pridevan.merchant.Adapter.Interface.TaxAdapterInterface
import com.pridevan.merchant.Endpoint.ApiModel.TaxModel
import com.pridevan.merchant.R
import java.util.ArrayList
import org.json.JSONException

class TaxAdapter(
    var mContext: Context,
    var mData: ArrayList<TaxModel.Data.Taxes>,
    var callback: TaxAdapterInterface
) : BaseAdapter() {

    /**
     * Holds "update" when the stored tax permission list contains that entry, otherwise empty;
     * preferenceTaxAdapter rewrites it on each non-merchant getView and enablePopup reads it.
     */
    var cUpdate : String = ""
    /**
     * User type last read from preferences in getView; inside getView a local TextView has the
     * same name, so the field is reached there as this.type.
     */
    var type : String = ""

    override fun getCount(): Int = mData.size
    override fun getItem(position: Int): TaxModel.Data.Taxes = mData[position]
    override fun getItemId(position: Int): Long {return position.toLong()}

    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        val mView = LayoutInflater.from(mContext).inflate(R.layout.tax_tab_adapter,parent,false)
        val itemName = mView.findViewById<TextView>(R.id.item_name)
        val more = mView.findViewById<ImageView>(R.id.more)
        val otherField = mView.findViewById<LinearLayout>(R.id.other_field)
        val rate = mView.findViewById<TextView>(R.id.rate)
        val type = mView.findViewById<TextView>(R.id.type)
        val status = mView.findViewById<View>(R.id.status)

        val tax= mData[position]
        val id = tax.id
        val name = tax.name

        itemName.text = name

        try{

            val taxRate = tax.rate!!.toString()
            // Appends to whatever text the layout's label already holds, so a rate of 5.0 adds "
            // 5.0" after it.
            rate.append(" "+taxRate)

            try {
                // Any value other than exactly "inclusive", null included, gets the add-to-price
                // wording.
                if (tax.inclusionType == "inclusive"){
                    type.append(" : Include Tax in Item Price")
                }
                else{
                    type.append(" : Add Tax to Item Price")
                }
            }
            catch (ex: JSONException){

            }

            val active = tax.isActive
            // Comparing with true sends a null isActive to the inactive branch.
            if(active==true){
                status.setBackgroundColor(Color.parseColor("#228b22"))
            }
            else{
                // Inactive taxes show a darkened red
                val redColor = Color.parseColor("#FF0000")
                val hsv = FloatArray(3)
                android.graphics.Color.colorToHSV(redColor, hsv)
                // Scaling the HSV value by 0.8 turns pure red (value 1.0) into value 0.8, which is
                // about RGB 204,0,0.
                hsv[2] *= 0.8f
                status.setBackgroundColor(android.graphics.Color.HSVToColor(hsv))
            }

            status.visibility = View.VISIBLE
            otherField.visibility = View.VISIBLE

            val pref = mContext.getSharedPreferences("type", Context.MODE_PRIVATE)
            this.type = pref.getString("type","")!!

            // Non-merchants without the "update" permission get the overflow icon hidden, while
            // merchants always get it shown.
            if (this.type!="merchant"){
                preferenceTaxAdapter()
                if (cUpdate.isEmpty()){more.visibility = View.GONE}
            }
            else{more.visibility = View.VISIBLE}

            // The listener captures this row's tax, so its isActive at click time picks the menu:
            // active rows open the disable menu and inactive rows the enable menu.
            more.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if(tax.isActive==true){
                        disablePopup(mContext,more,position,id,name)
                    }
                    else{
                        enablePopup(mContext,more,position,id,name)
                    }
                }

            })
        }
        catch (exp : JSONException){
            status.visibility = View.GONE
            otherField.visibility = View.GONE
        }

        return mView
    }

    /**
     * Parses the "tax" preference as a JSON array of strings and then sets cUpdate. A null or "[]"
     * value, or a parse failure, leaves the list empty, so cUpdate ends up empty.
     */
    private fun preferenceTaxAdapter(){
        var  cUpdated : ArrayList<String> = ArrayList()
        val pref = mContext.getSharedPreferences("item", Context.MODE_PRIVATE)
        val prefItem = pref.getString("tax",null)
        val gson = Gson()
        if(prefItem != "[]" && prefItem != null) {
            try {
                val type = object : TypeToken<ArrayList<String>>() {}.type
                cUpdated = gson.fromJson(prefItem, type)
            } catch (e: Exception) {
                e.printStackTrace() // Prints detailed error information to the console
            }
        }

        cUpdate = if (cUpdated.contains("update")){
            "update"
        } else {
            ""
        }
    }

    /**
     * Builds the menu for an inactive tax. For non-merchants, edit and enable stay hidden unless
     * cUpdate is "update", so this relies on getView having set type and cUpdate first.
     */
    private fun enablePopup(mContext: Context, view: ImageView,position: Int,id: Any?,text: String?){
        val popup = PopupMenu(view.context, view)
        val inflater: MenuInflater = popup.getMenuInflater()
        inflater.inflate(R.menu.discount_tax_menu_enable, popup.getMenu())
        val itemEdit = popup.menu.findItem(R.id.edit)
        val itemEnable = popup.menu.findItem(R.id.enable)
        if(this.type == "merchant"){
            itemEdit.isVisible = true
            itemEnable.isVisible = true
        }else{
            if (cUpdate.isEmpty()){
                itemEdit.isVisible = false
                itemEnable.isVisible = false
            }else{
                itemEdit.isVisible = true
                itemEnable.isVisible = true
            }
        }
        popup.setOnMenuItemClickListener(MyMenuItemClickListener(mContext,position,id,callback,text))

        popup.show()
    }

    /**
     * Builds the menu for an active tax, showing entries as the menu resource defines them,
     * without the permission check that enablePopup applies.
     */
    private fun disablePopup(mContext: Context,view: ImageView,position: Int,id: Any?,text: String?){
        val popup = PopupMenu(view.context, view)
        val inflater: MenuInflater = popup.getMenuInflater()
        inflater.inflate(R.menu.discount_tax_menu, popup.getMenu())
        popup.setOnMenuItemClickListener(MyMenuItemClickListener(mContext,position,id,callback,text))

        popup.show()
    }

    /**
     * Maps the chosen entry to the callback: edit passes id and name, while delete and enable pass
     * id and row position. id, and name for edit, must be non-null or the !! throws.
     */
    class MyMenuItemClickListener(var context: Context,var position: Int,var id: Any?,var callback: TaxAdapterInterface, var name: String?) : PopupMenu.OnMenuItemClickListener{
        override fun onMenuItemClick(item: MenuItem?): Boolean {
            when (item?.itemId) {
                R.id.edit -> {
                    callback.clicked(id!!,name!!)
                }
                R.id.delete -> {
                    callback.delete(id!!,position)
                }
                R.id.enable -> {
                    callback.enable(id!!,position)
                }
            }
            // Returns false for every entry, so the click is reported as not consumed.
            return false
        }

    }
}
