/*
 * Gson-mapped return request naming the purchase order, reason, refund type, type and a refunded
 * total, plus per-item refunded amounts and quantities.
 */
package com.pridevan.merchant.Endpoint.ApiModel

import com.google.gson.annotations.SerializedName

data class OrderReturnModel(
    @SerializedName("items")
    var items: List<Item?>?,
    @SerializedName("purchase_order_id")
    var purchaseOrderId: Int?,
    @SerializedName("reason")
    var reason: String?,
    @SerializedName("refund_type")
    var refundType: String?,
    @SerializedName("refunded_amount")
    var refundedAmount: Double?,
    @SerializedName("type")
    var type: String?
){
    /**
     * One line of the return, keyed by item id; the quantity is a Float, so fractional quantities
     * can be sent.
     */
    data class Item (
        @SerializedName("item_id")
        var itemId: Int?,
        @SerializedName("refunded_amount")
        var refundedAmount: Double?,
        @SerializedName("refunded_qty")
        var refundedQty: Float?,

        )
}
