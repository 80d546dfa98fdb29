/*
 * Shows transfer orders (GRNs) in a RecyclerView, one row each, with bill and payment labels
 * coloured green or red by status. Tapping a row builds a popup menu from that same order. Adding
 * a payment first fetches payment methods through Api and then opens AddPaymentsDialog. Viewing
 * details hands the order to GRNSelectCallback, and the invoice item starts UpdateInvoiceActivity
 * with the bill data and a prefilled GRNInvoice. After a successful payment the list is reloaded
 * through refreshGRN, since the adapter's own code never modifies mGrn.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.Adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.Dialogs.AddPaymentsDialog
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.GRNSelectCallback
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.UpdateInvoiceActivity
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.ApiModel.GRNInvoice
import com.pridevan.merchant.Endpoint.ApiModel.GRNModel
import com.pridevan.merchant.Endpoint.ApiModel.PaymentMethods
import com.pridevan.merchant.Endpoint.Interface.MakePaymentCallback
import com.pridevan.merchant.Endpoint.Interface.PaymentMethodCallback
import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.Utils

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * GRN Details Adapter for GRN's
 */
class GRNDetailsAdapter(
    internal val mContext: Context,
    internal val mGrn: ArrayList<GRNModel.Data.TransferOrder>,
    internal val mGRNSelectCallback: GRNSelectCallback
) :
    RecyclerView.Adapter<GRNDetailsAdapter.ViewHolder>() {

    /**
     * One Api instance is shared by the payment-method requests of every row.
     */
    internal val api = Api()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        val view = LayoutInflater.from(mContext).inflate(R.layout.grn_row, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mGrn.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The id is shown with a leading '#', so id 42 is displayed as "#42".
        holder.orderId.text = "#${mGrn[position].id}"
        holder.vendor.text = mGrn[position].supplier.name
        holder.destination.text = mGrn[position].to_location.name
        holder.createdAt.text = Utils.formatTime(mGrn[position].created_at)

        // A non-null purchase_order_bill means an invoice exists; the same null check later picks
        // the title of the invoice menu item.
        if (mGrn[position].purchase_order_bill != null) {
            holder.billStatus.text = "Generated"
            holder.billStatus.setBackgroundResource(R.drawable.status_label_green)
        } else {
            holder.billStatus.text = "Not Generated"
            holder.billStatus.setBackgroundResource(R.drawable.status_label_red)
        }

        // Only the exact strings "pending" and "received" set this label; any other value leaves
        // the text and background the view already had.
        if (mGrn[position].payment_status == "pending") {
            holder.paymentStatus.text = "Pending"
            holder.paymentStatus.setBackgroundResource(R.drawable.status_label_red)
        } else if (mGrn[position].payment_status == "received") {
            holder.paymentStatus.text = "Received"
            holder.paymentStatus.setBackgroundResource(R.drawable.status_label_green)
        }

        // The whole row takes the click, but the popup is anchored to the row's 'more' icon so it
        // opens beside it.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val menu = PopupMenu(mContext, holder.more)
                // A new PopupMenu is built on every tap, so the visibility and title changes below
                // always start from the menu_grn resource.
                menu.inflate(R.menu.menu_grn)


                // The add-payments item is shown only for "pending" and hidden for "received";
                // other values keep the visibility set in menu_grn.
                if (mGrn[position].payment_status == "pending") {
                    menu.menu.findItem(R.id.add_payments).isVisible = true
                } else if (mGrn[position].payment_status == "received") {
                    menu.menu.findItem(R.id.add_payments).isVisible = false
                }

                // One menu item covers both creating and editing an invoice; only its title
                // depends on whether a bill exists.
                if (mGrn[position].purchase_order_bill == null) {
                    menu.menu.findItem(R.id.update_invoice).title = "Generate Invoice"
                } else {
                    menu.menu.findItem(R.id.update_invoice).title = "Update Invoice"
                }

                menu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem?): Boolean {
                        // item is forced non-null, and an ID not listed here falls through to the
                        // return below.
                        when (item!!.itemId) {
                            R.id.add_payments -> {
                                // Payment methods are loaded before the dialog opens because
                                // AddPaymentsDialog takes the list as its last argument.
                                api.getPaymentMethods(mContext, object : PaymentMethodCallback {
                                    override fun success(paymentMethods: List<PaymentMethods.Data.MerchantPaymentMethod>) {
                                        AddPaymentsDialog(
                                            mContext, mGrn[position], object : MakePaymentCallback {
                                                override fun success(response: Response<ResponseBody>) {
                                                    // After a successful payment the host reloads the
                                                    // GRNs, which is how the new payment status reaches
                                                    // this adapter.
                                                    mGRNSelectCallback.refreshGRN()
                                                }

                                                override fun failed(response: Response<ResponseBody>) {
                                                    Toast.makeText(
                                                        mContext, "Payment failed. Please try again.", Toast.LENGTH_SHORT
                                                    ).show()
                                                }

                                                override fun error(t: Throwable) {
                                                    // Errors thrown while making the payment are only
                                                    // logged; the user sees no message.
                                                    t.printStackTrace()
                                                }
                                            }, paymentMethods
                                        ).show()
                                    }

                                    // A failed response and a thrown error both show the same
                                    // toast.
                                    override fun failed(response: List<PaymentMethods.Data.MerchantPaymentMethod>?) {
                                        Toast.makeText(
                                            mContext, "Failed to load payment methods", Toast.LENGTH_SHORT
                                        ).show()
                                    }

                                    override fun error(t: Throwable) {
                                        Toast.makeText(
                                            mContext, "Failed to load payment methods", Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                })
                                // The menu is dismissed without waiting for the payment-method
                                // callback.
                                menu.dismiss()
                            }
                            R.id.view_details -> {
                                // The whole transfer order is passed on; showing its details is
                                // left to the callback's implementer.
                                mGRNSelectCallback.selected(mGrn[position])
                                menu.dismiss()
                            }
                            R.id.update_invoice -> {
                                mContext.startActivity(Intent(mContext, UpdateInvoiceActivity::class.java).apply {
                                    // Both bill extras are null when no bill exists yet, which is
                                    // the "Generate Invoice" case.
                                    putExtra("po_bill_id", mGrn[position].purchase_order_bill?.id)
                                    putExtra("po_bill_invoice_no", mGrn[position].purchase_order_bill?.invoice_no)
                                    // Due and bill amounts both start at the GRN total.
                                    // invoice_no and file_url start empty.
                                    val grnInvoiceData = GRNInvoice(
                                        due_amount = mGrn[position].total_amount.toString(),
                                        amount = mGrn[position].total_amount.toString(),
                                        invoice_no = "",
                                        file_url = "",
                                        purchase_order_id = mGrn[position].purchase_order_id.toString(),
                                        supplier_id = mGrn[position].supplier.id.toString(),
                                        transfer_order_id = mGrn[position].id.toString()
                                    )
                                    // GRNInvoice goes into a Bundle that is stored under the same
                                    // "grnInvoice" key, so the receiver must read the Bundle extra
                                    // first and then the Parcelable inside it.
                                    val bundle = Bundle()
                                    bundle.putParcelable("grnInvoice", grnInvoiceData)
                                    this.putExtra("grnInvoice", bundle)

                                })
                                menu.dismiss()
                            }
                        }
                        // Returning true marks every menu click as handled, including IDs that no
                        // branch above matched.
                        return true
                    }
                })
                menu.show()
            }
        })
    }

    /**
     * ViewHolder Class
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each view is looked up once per holder and reused across binds; an ID missing from
         * grn_row throws here, because the result is assigned to a non-null type.
         */
        val orderId: TextView = itemView.findViewById(R.id.order_id)
        val vendor: TextView = itemView.findViewById(R.id.vendor)
        val destination: TextView = itemView.findViewById(R.id.destination)
        val createdAt: TextView = itemView.findViewById(R.id.created_at)
        val billStatus: TextView = itemView.findViewById(R.id.bill_status_label)
        val paymentStatus: TextView = itemView.findViewById(R.id.payment_status_label)
        val more: ImageView = itemView.findViewById(R.id.more)
    }
}
