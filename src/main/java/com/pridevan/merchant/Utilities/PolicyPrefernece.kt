/*
 * Copies the purchase-order permissions from a JSON object into the "PolicyPreference"
 * SharedPreferences file. Only the array under the "inventory-purchase-order" key is read. Each
 * string in it becomes one preference entry, so later code can test whether a permission key
 * exists.
 */
package com.pridevan.merchant.Utilities

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import org.json.JSONException
import org.json.JSONObject

class PolicyPrefernece(context: Context) {
    val inventoryPurchaseOrder = "inventory-purchase-order"
    val inventoryPurchaseOrderCreate = "inventoryPurchaseOrder-create"
    val inventoryPurchaseOrderRead = "inventoryPurchaseOrder-read"
    val inventoryPurchaseOrderApprove = "inventoryPurchaseOrder-approve"
    val inventoryPurchaseOrderReject = "inventoryPurchaseOrder-reject"
    val inventoryPurchaseOrderReceive = "inventoryPurchaseOrder-receive"
    val inventoryPurchaseOrderClose = "inventoryPurchaseOrder-close"
    val inventoryPurchaseOrderReturn = "inventoryPurchaseOrder-return"
    val inventoryPurchaseOrderPayDue = "inventoryPurchaseOrder-pay-due"
    val inventoryPurchaseOrderRefund = "inventoryPurchaseOrder-refund"
    val inventoryPurchaseOrderExport = "inventoryPurchaseOrder-export"

    lateinit var mContext: Context

    init {
        mContext = context
    }

    /**
     * getJSONArray throws JSONException when the value under the key is not an array.
     */
    @Throws(JSONException::class)
    fun createPreference(data: JSONObject) {
        Log.e("data", "here")
        val pref: SharedPreferences = mContext.getSharedPreferences("PolicyPreference", Context.MODE_PRIVATE)
        val edit = pref.edit()
        // When the key is absent nothing is written. Entries saved by earlier calls are never
        // removed, so a permission dropped from a later payload stays stored.
        if (data.has(inventoryPurchaseOrder)) {
            val permissions = data.getJSONArray(inventoryPurchaseOrder)
            for (i in 0 until permissions.length()) {
                val nextPermission = permissions.getString(i)
                // Each permission is used both as the key suffix and as the value. For example,
                // "create" is stored under "inventory-purchase-order-create" with the value
                // "create". A repeated permission just overwrites the same key.
                edit.putString(inventoryPurchaseOrder+"-"+nextPermission,nextPermission)
            }
        }
        edit.apply()

    }
}
