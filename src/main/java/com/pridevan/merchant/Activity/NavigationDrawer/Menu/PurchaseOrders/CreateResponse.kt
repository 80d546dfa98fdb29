/*
 * Builds a purchase-order creation request from a list of item models, submits it through
 * Api.createPurchase and reports the outcome to an OrderCreateSuccessInterface. Each item becomes
 * a CreatePurchaseOrderModel.Item, and its discount, due, amount and tax are added into
 * order-level totals. On success the caller gets orderPlaced at once, and success only after the
 * shared message dialog reports back. On an HTTP failure or a thrown error, a toast is shown and
 * failed is called.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders

import android.content.Context
import android.util.Log
import android.widget.Toast

import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Dialogs.OrderStatusInterface
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Dialogs.successCommonMessage
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.ApiModel.CreatePurchaseOrderModel
import com.pridevan.merchant.Endpoint.ApiModel.CreatePurchaseOrderResponse
import com.pridevan.merchant.Endpoint.Interface.CreatePurchaseInterface
import com.pridevan.merchant.Model.ItemModelClass
import com.pridevan.merchant.Utilities.round
import com.pridevan.merchant.Utilities.SupportUtils

import java.util.ArrayList
import java.util.Date

import org.json.JSONObject

import retrofit2.Response

/**
 * mContext is used both for the network call and for every toast or dialog shown from the
 * callbacks. po_code may be null and is passed on unchanged.
 */
fun createRequest(mDeliveryDate: String, customAttributes: CreatePurchaseOrderModel.CustomAttributes, incTax: Double, addTax: Double,
                  mAddItemList: List<ItemModelClass?>, shipToLocationId: Int, po_code: String?,
                  supplier_id: Int, mContext: Context, callback: OrderCreateSuccessInterface) {
    // A new Api is created on each call, and initialization runs before createPurchase uses it.
    val mApi = Api()
    mApi.initialization()
    val orderItems = java.util.ArrayList<CreatePurchaseOrderModel.Item>()
    // The totals add up the raw item values and are rounded only once, when the request is built,
    // so a total can differ from the sum of the rounded per-item fields.
    var totalAmount = 0.0
    var totalDiscount = 0.0
    var totalDue = 0.0
    var totalTax = 0.0
    for (entry in mAddItemList) {
        // A null entry in the list throws NullPointerException here, before any request is sent.
        val item = entry!!
        totalDiscount += item.discount_value
        totalDue  += item.total_due
        totalAmount += item.amount
        totalTax += item.tax_amount
        orderItems.add(
            CreatePurchaseOrderModel.Item(
                item.discount_value.round(),
                item.discount_value.round(),
                item.discount_type,
                item.amount.round(),
                item.inventory_id,
                item.item_name,
                item.variation_id,
                item.variation_name,
                item.variation_type,
                item.location_id,
                item.amount.round(),
                "",
                item.quantity.round(),
                item.selling_price.round(),
                item.mrp.round(),
                item.buying_price.round(),
                item.tax_details as ArrayList<CreatePurchaseOrderModel.Item.TaxDetail>,
                item.tax_amount.round(),
                item.total_due.round()
            )
        )
    }
    // The default string form of the current time goes through SupportUtils.dateToStringDue, and
    // the result is sent as the request's final field.
    val date = Date().toString()
    val formattedDate = SupportUtils.dateToStringDue(date)
    mApi.createPurchase(
        mContext,
        CreatePurchaseOrderModel(
            addTax.round(),
            customAttributes,
            mDeliveryDate,
            incTax.round(),
            orderItems,
            shipToLocationId,
            po_code,
            totalAmount.round(),
            supplier_id,
            totalDiscount.round(),
            totalDue.round(),
            0,
            totalTax.round(),
            formattedDate
        ),
        object : CreatePurchaseInterface {
            override fun success(response: Response<CreatePurchaseOrderResponse>) {
                callback.orderPlaced()
                // callback.success fires only when the dialog calls its own
                // OrderStatusInterface.success, after orderPlaced has already run.
                successCommonMessage(mContext, "Purchase order created successfully", object : OrderStatusInterface{
                    override fun success() {
                        callback.success()
                    }
                })
            }

            override fun failed(response: Response<CreatePurchaseOrderResponse>) {
                Log.e("failed", response.errorBody()!!.toString())
                try{
                    // The error body is read as JSON and the message under data.errors.po_code is
                    // shown. A body that is not JSON or lacks any of these keys throws, and the
                    // catch shows the generic toast instead.
                    val jsonObject = JSONObject(response.errorBody()!!.string())
                    val data = jsonObject.getJSONObject("data")
                    val errors = data.getJSONObject("errors")
                    val po_error = errors.getString("po_code")
                    Toast.makeText(mContext, po_error, Toast.LENGTH_SHORT).show()
                }catch (e: Exception){
                    Toast.makeText(mContext, "Failed to create purchase order. Try again.", Toast.LENGTH_SHORT).show()
                }
                // Runs after whichever toast was shown, so the caller learns of the failure even
                // when the error body cannot be parsed.
                callback.failed()
            }

            override fun error(error: Throwable?) {
                Log.e("error", error!!.toString())
                Toast.makeText(mContext, "Failed to create purchase order. Try again.", Toast.LENGTH_SHORT).show()
                callback.failed()
            }

        }
    )
}
