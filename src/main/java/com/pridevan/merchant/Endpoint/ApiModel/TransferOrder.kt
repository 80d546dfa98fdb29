/*
 * Holds the fields of a transfer order, with each line item nested as Item. All properties are
 * mutable vars, so instances can be edited after construction, and total_amount is a String at
 * order level but a Double per item.
 */
package com.pridevan.merchant.Endpoint.ApiModel

data class TransferOrder(
    var assigned_to: String,
    var discount: Double,
    var generate_bill: Boolean,
    var items: List<Item>,
    var payment_status: String,
    var purchase_order_id: String,
    var status: String,
    var supplier_id: String,
    var tax: Double,
    var to_location_id: String,
    var total_amount: String,
    var type: String
) {
    /**
     * Each line keeps its inventory, variation and purchase order item ids as Long, while qty
     * stays a String.
     */
    data class Item(
        var buying_price: Double,
        var discount: Double,
        var item_inventory_id: Long,
        var item_variation_id: Long,
        var mrp: Double,
        var price: Double,
        var purchase_order_item_id: Long,
        var qty: String,
        var stock_adjustment_type: String,
        var tax: Double,
        var tax_details: List<PurchaseOrderModel.Data.PurchaseOrder.TaxDetail>,
        var total_amount: Double
    )
}
