/*
 * A full-screen dialog for receiving the outstanding quantities of one purchase order. When it is
 * created, it seeds transferItems with each item's remaining quantity and hands those items to
 * ReceiveOrderAdapter. Edits arrive back through ProceedToPayCallback, which overwrites or removes
 * entries. Pressing the received button scales each selected item's discount, tax and total to the
 * chosen quantity, sums them, and posts one "grn" TransferOrder through Api. receiveFlag blocks
 * repeat submissions until a callback resets it, and each outcome is forwarded to the
 * UpdatePurchaseInterface.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.Dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.Adapter.ReceiveOrderAdapter
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.ApiModel.PurchaseOrderModel
import com.pridevan.merchant.Endpoint.ApiModel.TransferOrder
import com.pridevan.merchant.Endpoint.Interface.TransferOrderCallback
import com.pridevan.merchant.Endpoint.Interface.UpdatePurchaseInterface
import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.SupportUtils
import com.pridevan.merchant.Utilities.round

import java.util.concurrent.atomic.AtomicBoolean

import okhttp3.ResponseBody

import retrofit2.Response

class ReceiveOrdersDialog(private val mContext: Context,private val mPurchaseOrder:
PurchaseOrderModel.Data.PurchaseOrder,private val mUpdatePurchaseCallback:UpdatePurchaseInterface):
        Dialog(mContext, R.style.AppTheme){

    private lateinit var mReceiveOrdersRecycler: RecyclerView
    private lateinit var mToolbar: Toolbar
    private lateinit var mAutoGenerateBill:CheckBox
    private lateinit var mReceived:Button
    /**
     * True means a submission may start; it is cleared before the API call and restored by
     * resetButtonFlags on every callback outcome.
     */
    internal var receiveFlag = AtomicBoolean(true)
    /**
     * Maps purchase-order item id to the quantity to receive; an id with no entry is not sent at
     * all.
     */
    internal var transferItems = HashMap<Long, Double>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialize()
        initializeAdapter()

    }

    private fun initialize() {
        // Panning keeps the focused quantity field visible above the soft keyboard.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.layout_receive_order)

        // These lookups only work after setContentView, and the lateinit fields throw if they are
        // read before initialize runs.
        mToolbar = findViewById(R.id.toolbar)
        mReceiveOrdersRecycler = findViewById(R.id.receive_order_recycler)
        mAutoGenerateBill = findViewById(R.id.auto_generate_bill)
        mReceived = findViewById(R.id.received)

        mToolbar.setNavigationOnClickListener {
            dismiss()
        }
        mReceived.setOnClickListener {
            // While a request is in flight the flag is false, so extra taps do nothing.
            if (receiveFlag.get()) {
                val transferItemsLists = ArrayList<TransferOrder.Item>()
                // Only items that still have an entry in transferItems are sent; items removed by
                // a zero edit are skipped.
                val purchaseOrderItems =
                    mPurchaseOrder.items.filter { transferItems.keys.contains(it.id) }
                // Amounts are scaled per unit, e.g. discount 10 over quantity_required 5 gives 2
                // per unit, so receiving 3 sends 6; tax and total scale the same way.
                purchaseOrderItems.forEach {
                    transferItemsLists.add(
                        TransferOrder.Item(
                            (it.single_quantity_amount.round()),
                            ((it.discount / it.quantity_required) * transferItems[it.id]!!).round(),
                            it.inventory_id, it.item_variation_id, it.mrp.round(), it.selling_price.round(), it.id,
                            transferItems[it.id]!!.round().toString(),
                            "receive", ((it.tax / it.quantity_required) *
                                    transferItems[it.id]!!).round(), it.tax_details, ((it.total / it.quantity_required) *transferItems[it.id]!!).round()))
                }
                // Tax is rounded here, while discount and amount are rounded where they are passed
                // into TransferOrder.
                val totalTax = transferItemsLists.sumOf { it.tax }.round()
                val totalDiscount = transferItemsLists.sumOf { it.discount }
                val totalAmount = transferItemsLists.sumOf { it.total_amount }
                // With nothing to receive, only a toast is shown and the flag stays true.
                if (transferItemsLists.isNotEmpty()) {
                    // Cleared before the call so that a second tap during the request is ignored.
                    receiveFlag.set(false)
                    Api().transferPurchaseOrder(mContext,
                        TransferOrder(SupportUtils.getEmployeeId(mContext).toString(),
                        totalDiscount.round(), true, transferItemsLists.toList(),
                        "pending", mPurchaseOrder.id.toString(),
                        "receive", mPurchaseOrder.supplier_id.toString(),
                        totalTax, mPurchaseOrder.location.id.toString(),
                        totalAmount.round().toString(), "grn"), object : TransferOrderCallback {
                            // On success the dialog closes; the flag is still reset afterwards.
                            override fun success(response: Response<ResponseBody>) {
                                mUpdatePurchaseCallback.success(response)
                                dismiss()
                                resetButtonFlags()
                            }

                            // On failure the dialog stays open with the flag restored, so the user
                            // can press again.
                            override fun failed(response: Response<ResponseBody>) {
                                mUpdatePurchaseCallback.failed(response)
                                resetButtonFlags()
                            }

                            override fun error(t: Throwable) {
                                mUpdatePurchaseCallback.error(t)
                                t.printStackTrace()
                                resetButtonFlags()
                            }

                        })
                } else
                    Toast.makeText(
                        mContext,
                        "Please receive at least one quantity",
                        Toast.LENGTH_SHORT
                    ).show()
            }
        }
    }

    private fun initializeAdapter() {
        // Fully received items are left out; e.g. required 10 and received 4 shows the item seeded
        // with 6.
        val purchaseOrderItems = mPurchaseOrder.items.filter { (it.quantity_required - it.received_quantity) > 0.0 }
        purchaseOrderItems.forEach {
            transferItems[it.id] = it.quantity_required - it.received_quantity
        }

        mReceiveOrdersRecycler.layoutManager = LinearLayoutManager(mContext)
        mReceiveOrdersRecycler.adapter = ReceiveOrderAdapter(object : ProceedToPayCallback {
            override fun editQty(itemId: Long, qty: Double?) {
                // A null quantity leaves the previous value, a zero removes the item from the
                // submission, and any other value replaces it.
                qty?.let {
                    if (it == 0.0) {
                        transferItems.remove(itemId)
                    } else {
                        transferItems[itemId] = it
                    }
                }
            }

        }, mContext, ArrayList(purchaseOrderItems))
    }

    /**
     * Called from the success, failure and error paths alike.
     */
    internal fun resetButtonFlags() {
        receiveFlag.set(true)

    }
}
