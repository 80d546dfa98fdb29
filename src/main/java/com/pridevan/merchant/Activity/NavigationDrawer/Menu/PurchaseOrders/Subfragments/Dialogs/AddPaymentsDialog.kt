/*
 * Records a payment against the purchase order bill of a goods-received transfer order, in a
 * full-screen dialog. onCreate sets up the views, shows the bill's due amount, fills the
 * payment-method dropdown and wires a date picker and a save button. Save checks the method, the
 * amount and the date in that order, builds a GRNPaymentModel and sends it through
 * Api.makePurchaseOrderPayment. Success, failure and error each go to the caller's
 * MakePaymentCallback, after which the dialog dismisses and saveFlag is set true again.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.Dialogs

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.ApiModel.GRNModel
import com.pridevan.merchant.Endpoint.ApiModel.GRNPaymentModel
import com.pridevan.merchant.Endpoint.ApiModel.PaymentMethods
import com.pridevan.merchant.Endpoint.Interface.MakePaymentCallback
import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.SupportUtils
import com.pridevan.merchant.Utilities.Utils
import com.pridevan.merchant.Utilities.round
import com.weiwangcn.betterspinner.library.BetterSpinner
import okhttp3.ResponseBody
import retrofit2.Response
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean

/**
 * mGRN must carry a non-null purchase_order_bill, since onCreate and the save handler both read it
 * with !!. The dropdown is built from paymentMethods in the same order, so a list position indexes
 * it directly.
 */
class AddPaymentsDialog(private val mContext : Context,
                        private val mGRN : GRNModel.Data.TransferOrder,
                        private val mMakePaymentCallback: MakePaymentCallback,
                        private val paymentMethods : List<PaymentMethods.Data.MerchantPaymentMethod>)
    : Dialog(mContext){

    private val TAG =  "AddPaymentsDialog"

    private lateinit var mDueAmount : TextView
    private lateinit var mSave : Button
    lateinit var mPaymentMethod: BetterSpinner
    lateinit var mAmount : EditText
    lateinit var mPaymentDate : EditText
    /**
     * Holds the chosen method's id and label. It stays null until a dropdown item is clicked, and
     * save rejects that case first.
     */
    var paymentMethod : Pair<Long, String>? = null
    // Blocks repeated saves while a payment request is in flight
    var saveFlag = AtomicBoolean(true)
    /**
     * Holds the Utils.startDay value sent as payment_date, not the text shown in mPaymentDate. It
     * stays empty until a date is picked, which save rejects.
     */
    var paymentDate: String = ""

    private val api =  Api()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run first: the lateinit views are assigned there, and reading mDueAmount before
        // that throws UninitializedPropertyAccessException.
        initViews()
        mDueAmount.text = "Due Amount - ${Utils.formatAmount(SupportUtils.getCurrencyCode(mContext), mGRN.purchase_order_bill!!.due_amount)}"

        var list = paymentMethods.map { it -> it.label }
        val listAdapter = ArrayAdapter(mContext, android.R.layout.simple_dropdown_item_1line, list)
        mPaymentMethod.setAdapter(listAdapter)
        mPaymentMethod.setOnItemClickListener { parent, view, position, _ ->
            val paymentMethod = paymentMethods[position]
            // The id goes to payment_method_id and the label to payment_method.
            this.paymentMethod = Pair(paymentMethod.payment_method.id, paymentMethod.label)
        }

        mPaymentDate.setOnClickListener {
            // The picker opens on today's date each time, not on a date picked earlier.
            val c = Calendar.getInstance()
            val year = c.get(Calendar.YEAR)
            val month = c.get(Calendar.MONTH)
            val day = c.get(Calendar.DAY_OF_MONTH)
            DatePickerDialog(
                    mContext, { view, year, monthOfYear, dayOfMonth ->
                val dateFin: String = SupportUtils.formatDatePicker(dayOfMonth, monthOfYear, year)
                // The displayed text and the stored paymentDate both come from the same dateFin
                // string, formatted two different ways.
                val finalDate = Utils.formatTimeNew(dateFin).toString()
                paymentDate = Utils.startDay(dateFin)
                mPaymentDate.setText(finalDate)
            }, year, month, day
            ).show()
        }

        mSave.setOnClickListener {
            // While a request is pending, saveFlag is false and a tap does nothing.
            if(saveFlag.get()) {
                if (paymentMethod == null) {
                    mPaymentMethod.error = "Please select a payment method"
                    return@setOnClickListener
                }
                // Only blank or negative text fails here, so an amount of 0 goes on to the next
                // checks. Every failure only sets a field error and leaves saveFlag true.
                if (mAmount.text.isBlank() || (!mAmount.text.isBlank() && mAmount.text.toString().toDouble() < 0.0)){
                    if(mAmount.text.isBlank()) mAmount.error = "Please enter a valid amount"
                    else mAmount.error = "Please enter a value greater than 0"
                } else {
                    // With a due amount of 500.0, an entry of 500 passes and 500.01 is rejected.
                    if(!mAmount.text.isBlank() && mAmount.text.toString().toDouble() > mGRN.purchase_order_bill!!.due_amount) {
                        mAmount.error = "Please enter a lower value for amount"
                    } else {
                        if(paymentDate.isBlank())
                            mPaymentDate.error = "Please select a payment date"
                        else {
                            // Cleared only after every check has passed, just before the request
                            // is built.
                            saveFlag.set(false)
                            // The amount is rounded with the round extension and sent as a string,
                            // as are the bill, order and transfer ids. payment_method_id stays the
                            // Long from the pair.
                            val postPurchaseBill =
                                    GRNPaymentModel(
                                        amount = "${mAmount.text.toString().toDouble().round()}",
                                        payment_date = paymentDate,
                                        payment_method = paymentMethod!!.second,
                                        payment_method_id = paymentMethod!!.first,
                                        purchase_order_bill_id = mGRN.purchase_order_bill!!.id.toString(),
                                        purchase_order_id = mGRN.purchase_order_id.toString(),
                                        transfer_order_id = mGRN.id.toString()
                                    )
                            api.makePurchaseOrderPayment(mContext, postPurchaseBill,
                                    object : MakePaymentCallback{
                                        override fun success(response: Response<ResponseBody>) {
                                            mMakePaymentCallback.success(response)
                                            // The dialog dismisses before the flag is reset, so a
                                            // re-shown instance of this dialog can save again.
                                            dismiss()
                                            resetButtonFlags()
                                        }

                                        override fun failed(response: Response<ResponseBody>) {
                                            mMakePaymentCallback.failed(response)
                                            dismiss()
                                            resetButtonFlags()
                                        }

                                        override fun error(t: Throwable) {
                                            mMakePaymentCallback.error(t)
                                            t.printStackTrace()
                                            dismiss()
                                            resetButtonFlags()
                                        }
                                    })
                        }
                    }
                }
            }
        }
    }

    /**
     * This is the only place that sets saveFlag true again. It is called from all three callback
     * paths.
     */
    fun resetButtonFlags(){
        saveFlag.set(true)
    }

    private fun initViews() {
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.layout_add_payments)
        // MATCH_PARENT in both directions makes the dialog fill the screen.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        mDueAmount = findViewById(R.id.due_amount)
        mPaymentMethod = findViewById(R.id.payment_method)
        mAmount = findViewById(R.id.amount)
        mPaymentDate = findViewById(R.id.payment_date)
        mSave = findViewById(R.id.save)
    }

}
