/*
 * Data classes that describe a paged list of purchase orders, with no logic of their own. The
 * outer model wraps a Data holder, which pairs one Pagination record with a list of PurchaseOrder
 * entries. Each order nests its Location with an Address and its Items, and each Item nests its
 * TaxDetail entries. Custom attributes and transfer orders reuse types declared in
 * CreatePurchaseOrderModel and GRNModel, so changes to those classes also change this shape.
 */
package com.pridevan.merchant.Endpoint.ApiModel

/**
 * Both properties are non-null and have no defaults, so every construction must supply a code and
 * a Data value.
 */
data class PurchaseOrderModel (
    var code: Int,
    var data: Data
        ){

    /**
     * The page metadata and the orders travel together, so a caller reads the order list and the
     * paging state from one object.
     */
    data class Data(
        var pagination: Pagination,
        var purchase_order: List<PurchaseOrder>
    ){

        /**
         * All four counters are plain Ints with no defaults, so each one must be given when an
         * instance is built.
         */
        data class Pagination(
            var current_page: Int,
            var last_page: Int,
            var per_page: Int,
            var total: Int
        )

        /**
         * Only the four date fields typed String? may be null; expires_at is typed Any, so readers
         * must cast it before use.
         */
        data class PurchaseOrder(
            var additive_tax: Double,
            var created_at: String,
            var custom_attributes: CreatePurchaseOrderModel.CustomAttributes,
            var delivered_date: String?,
            var delivery_date: String?,
            var discount_amount: Double,
            var discount_type: String,
            var due_amount: Double,
            var expires_at: Any,
            var id: Long,
            var inclusive_tax: Double,
            var is_paid: Boolean,
            var is_refund_paid: Boolean,
            var items: List<Item>,
            var location: Location,
            var paid_date: String?,
            var payment_method: String,
            var po_code: String,
            var refund_paid_date: String?,
            var refunded_amount: Double,
            var status: String,
            var sub_total: Double,
            var supplier_id: Long,
            var supplier_name: String,
            var total_discount: Double,
            var total_price: Double,
            var total_shipping_cost: Double,
            var total_tax: Double,
            var transfer_order: List<GRNModel.Data.TransferOrder>,
            var updated_at: String
        ){
            /**
             * The address is held as a nested object instead of an id.
             */
            data class Location(
                var address: Address,
                var id: Long,
                var name: String
            )

            data class Address(
                var address_line_1: String,
                var address_line_2: String,
                var city: String,
                var country: String,
                var postal_code: String,
                var region: String
            )

            /**
             * expiry_date and item_variation are typed Any, so their shape is not fixed here,
             * while tax_details gives each item its own list of taxes.
             */
            data class Item(
                var discount: Double,
                var discount_amount: Double,
                var discount_type: String,
                var expiry_date: Any,
                var gross_purchases: Double,
                var id: Long,
                var inventory_id: Long,
                var item_name: String,
                var item_variation: Any,
                var item_variation_id: Long,
                var item_variation_name: String,
                var itemization_type: String,
                var mrp: Double,
                var net_purchases: Double,
                var notes: String,
                var quantity_required: Double,
                var received_quantity: Double,
                var refunded_amount: Double,
                var refunded_qty: Double,
                var selling_price: Double,
                var single_quantity_amount: Double,
                var tax: Double,
                var tax_details: List<TaxDetail>,
                var total: Double
            )

            /**
             * The rate is a Double and the inclusion type a free String, so nothing here limits
             * which values they can take.
             */
            data class TaxDetail(
                var tax_id: Long,
                var tax_inclusion_type: String,
                var tax_name: String,
                var tax_rate: Double
            )
        }
    }
}
