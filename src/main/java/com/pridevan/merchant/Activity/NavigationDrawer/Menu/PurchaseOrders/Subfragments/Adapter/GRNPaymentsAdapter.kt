/*
 * Shows a list of purchase-order payments in a RecyclerView, one grn_payments_row per list entry.
 * Each bound row shows the payment amount formatted with the currency code that SupportUtils reads
 * from the context, the name of the payment method, and the payment date run through two Utils
 * formatting calls. The list is held by reference, so rows show whatever it holds when
 * RecyclerView next binds them.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pridevan.merchant.Endpoint.ApiModel.GRNPayment
import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.SupportUtils
import com.pridevan.merchant.Utilities.Utils

import java.util.ArrayList

class GRNPaymentsAdapter(
    private val mContext: Context,
    private val mGRNPayments: ArrayList<GRNPayment.Data.PurchaseOrderPayment>
) : RecyclerView.Adapter<GRNPaymentsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GRNPaymentsAdapter.ViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.grn_payments_row, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = mGRNPayments.size

    override fun onBindViewHolder(holder: GRNPaymentsAdapter.ViewHolder, position: Int) {
        holder.amount.text = Utils.formatCurrenyWithPrice(
            code = SupportUtils.getCurrencyCode(mContext),
            currency = mGRNPayments[position].amount
        )
        holder.method.text = mGRNPayments[position].payment_method.name

        // The raw payment_date is first converted with the context by formatCompleteLocalTime, and
        // that result is what formatTime formats for display.
        holder.date.text =
            Utils.formatTime(
                Utils.formatCompleteLocalTime(
                    mContext, mGRNPayments[position].payment_date
                )
            )
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val amount: TextView = itemView.findViewById(R.id.payment_amount)
        val method: TextView = itemView.findViewById(R.id.payment_method)
        val date: TextView = itemView.findViewById(R.id.payment_date)
    }

}
