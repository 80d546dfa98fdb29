/*
 * Gson-mapped body reporting received quantity per order item id, with a status and free-text
 * comments.
 */
package com.pridevan.merchant.Endpoint.ApiModel

import com.google.gson.annotations.SerializedName

data class OrderReceiveModel (
    @SerializedName("items")
    var items: List<Item?>?,
    @SerializedName("status")
    var status: String?,
    var comments:String?,

    ) {
    data class Item(
        @SerializedName("id")
        var id: Int?,
        @SerializedName("received_quantity")
        var receivedQuantity: Int?
    )
}
