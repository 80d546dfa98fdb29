/*
 * Holds an approval status and per-item received quantities, with every field nullable.
 */
package com.pridevan.merchant.Endpoint.ApiModel

data class PurchaseOrderApproveModel(
    var status: String?,
    var items: List<Item>?
){
    data class Item(
        var id: Int?,
        var received_quantity: Int?

    )
}
