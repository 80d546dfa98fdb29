/*
 * Models the purchase-order receipt body that Gson maps to snake_case JSON keys: totals, invoice,
 * file link, payment, status and per-item received quantities. Only comments is non-nullable, so
 * Kotlin callers must always supply it.
 */
package com.pridevan.merchant.Endpoint.ApiModel

import com.google.gson.annotations.SerializedName

data class PurchaseOrderReceiveModel(
    @SerializedName("amount") var amount: Double?,
    @SerializedName("file_url") var fileUrl: String?,
    @SerializedName("invoice_no") var invoiceNo: String?,
    @SerializedName("items") var items: List<Item>?,
    @SerializedName("payment_method") var paymentMethod: String?,
    @SerializedName("status") var status: String?,
    @SerializedName("comments") var comments: String,
    ) {
    /**
     * Each entry pairs an item id with its received quantity as a Float, so fractional quantities
     * can be sent.
     */
    data class Item(
        @SerializedName("id") var id: Int?,
        @SerializedName("received_quantity") var receivedQuantity: Float?,
    )
}
