/*
 * Lists the items being added to a purchase order in a RecyclerView, showing name, quantity, tax,
 * buying price and amount per row. Each row's child views are looked up once in ViewHolder and
 * then filled in onBindViewHolder. Every action goes out through ItemAddInterface: success on each
 * bind, edit from the edit button, and delete only after the user confirms in a dialog. The
 * adapter never changes its list itself; the host does that and must notify the adapter.
 */
package com.pridevan.merchant.Adapter

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.ItemAddInterface
import com.pridevan.merchant.Model.ItemModelClass
import com.pridevan.merchant.R

class PurchaseOrderAdapter() : RecyclerView.Adapter<PurchaseOrderAdapter.ViewHolder>() {

    lateinit var context : Context
    lateinit var data : ArrayList<ItemModelClass>
    lateinit var aCallback : ItemAddInterface
    var total : Double = 0.0


    /**
     * The list is held by reference, so the row count and binding read the host's list as it
     * currently stands.
     */
    constructor(context: Context, data: ArrayList<ItemModelClass>, aCallback: ItemAddInterface) : this() {
        this.context = context
        this.data = data
        this.aCallback = aCallback
    }

    /**
     * Looks up each child view once when the row is created, so rebinding only sets text and
     * listeners.
     */
    open class ViewHolder : RecyclerView.ViewHolder {
        lateinit var mItemName : TextView
        lateinit var mQty : TextView
        lateinit var mTax : TextView
        lateinit var mBuyingPrice : TextView
        lateinit var mAmount : TextView
        lateinit var mEdit : Button
        lateinit var mDelete : Button

        constructor(view: View) : super(view) {
            mItemName = view.findViewById(R.id.order_item_name)
            mQty = view.findViewById(R.id.order_qty)
            mTax = view.findViewById(R.id.order_tax)
            mBuyingPrice = view.findViewById(R.id.order_buying_price)
            mAmount = view.findViewById(R.id.order_amount)
            mEdit = view.findViewById(R.id.order_edit)
            mDelete = view.findViewById(R.id.order_delete)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.add_item_list,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val mData = data[position]

        holder.mItemName.text = mData.itemName
        holder.mQty.text = mData.quantity.toString()
        holder.mTax.text = mData.tax_amount.toString()
        holder.mBuyingPrice.text = mData.buying_price.toString()
        holder.mAmount.text = mData.amount.toString()

        // Runs on every bind, including rebinds while scrolling, not once per list.
        aCallback.success()

        // position is the bind-time index, passed to the host along with the item.
        holder.mEdit.setOnClickListener { aCallback.edit(mData,position) }

        // Builds a fresh untitled confirmation dialog on each tap; "yes" dismisses it and then
        // reports the item and position through delete, and "no" only dismisses it.
        holder.mDelete.setOnClickListener {
            val deleteDialog = Dialog(context)
            deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            deleteDialog.setContentView(R.layout.delete_dialog)
            deleteDialog.show()

            val deleted : TextView = deleteDialog.findViewById(R.id.yes)
            val canceled : TextView = deleteDialog.findViewById(R.id.no)
            deleted.setOnClickListener {
                deleteDialog.dismiss()
                aCallback.delete(mData,position)
            }

            canceled.setOnClickListener {
                deleteDialog.dismiss()
            }
        }
    }
}
