/*
 * Lists the items of a purchase order for approval, one recycled row per item, showing name,
 * quantity, tax, unit buying price and net amount. Views are found once per holder, and each bind
 * fills them from the item at that position.
 */
package com.pridevan.merchant.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pridevan.merchant.Endpoint.ApiModel.CreatePurchaseOrderResponse
import com.pridevan.merchant.R

class ApproveAdapter(var context: Context, var mList: ArrayList<CreatePurchaseOrderResponse.Data.PurchaseOrder.Item>)
    : RecyclerView.Adapter<ApproveAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.approve_adapter,parent,false)

        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = mList[position]

        // The title joins name, variation and selling price, so Rice, Large and 40 give Rice
        // Large-40.
        holder.mItemName.text = data!!.itemName +" "+data.itemVariationName+"-"+
                data.sellingPrice
        // Quantity, tax, unit amount and net purchases must be non-null, because !! throws during
        // binding otherwise.
        holder.mQuantity.text = data.quantityRequired!!.toString()
        holder.mTax.text = data.tax!!.toString()
        holder.mBuyingPrice.text = data.singleQuantityAmount!!.toString()
        holder.mAmount.text = data.netPurchases!!.toString()

    }

    /**
     * Each text view must exist in approve_adapter; a missing id throws when the holder is
     * created.
     */
    open class ViewHolder(v: View) :RecyclerView.ViewHolder(v){
        var mItemName:TextView=v.findViewById<TextView>(R.id.approve_item_name)!!
        var mQuantity:TextView=v.findViewById<TextView>(R.id.approve_qty)!!
        var mTax:TextView=v.findViewById<TextView>(R.id.approve_tax)!!
        var mBuyingPrice:TextView=v.findViewById<TextView>(R.id.approve_buying_price)!!
        var mAmount:TextView=v.findViewById<TextView>(R.id.approve_amount)!!
    }


}
