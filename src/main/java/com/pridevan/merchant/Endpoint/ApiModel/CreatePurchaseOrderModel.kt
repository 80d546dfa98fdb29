/*
 * Holds a purchase order as nested data classes. The order carries totals and tax figures, a
 * required set of custom attributes, and an optional list of items, each of which may list its own
 * tax details.
 */
package com.pridevan.merchant.Endpoint.ApiModel

/**
 * All fourteen constructor arguments must be passed, but only custom_attributes rejects null. Data
 * class equality compares all of them, including the nested items.
 */
data class CreatePurchaseOrderModel(
    var additive_tax: Double?,
    var custom_attributes: CustomAttributes,
    var delivery_date: String?,
    var inclusive_tax: Double?,
    var items: List<Item>?,
    var location_id: Int?,
    var po_code: String?,
    var sub_total: Double?,
    var supplier_id: Int?,
    var total_discount: Double?,
    var total_price: Double?,
    var total_shipping_cost: Int?,
    var total_tax: Double?,
    var created_at: String?
) {
    data class CustomAttributes(
        var billing_date: String?,
        var invoice_no: String?,
        var notes: String?
    )

    /**
     * Each item has its own location_id next to the order's, and quantity_required is a Float
     * while the amounts are Double.
     */
    data class Item(
        var discount: Double?,
        var discount_amount: Double?,
        var discount_type: String?,
        var gross_purchases: Double?,
        var inventory_id: Int?,
        var item_name: String?,
        var item_variation_id: Int?,
        var item_variation_name: String?,
        var itemization_type: String?,
        var location_id: Int?,
        var net_purchases: Double?,
        var notes: String?,
        var quantity_required: Float?,
        var selling_price: Double?,
        var mrp: Double?,
        var single_quantity_amount: Double?,
        var tax_details: List<TaxDetail>?,
        var tax: Double?,
        var total: Double?
    ) {
        data class TaxDetail(
            var tax_id: Int?,
            var tax_name: String?,
            var tax_rate: Double?,
            var tax_inclusive_type: String?
        )
    }
}
