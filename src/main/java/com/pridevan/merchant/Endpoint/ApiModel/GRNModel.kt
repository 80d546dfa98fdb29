/*
 * Nested data classes that model a response carrying a status code and a data block, which pairs
 * page counters with a list of transfer orders. Each order nests its assignee, creator, optional
 * bill, status, supplier with address, destination location and line items, and each item nests
 * its inventory record and tax breakdown. The classes only hold values and add no behaviour beyond
 * the equality, copy and toString that Kotlin generates for data classes.
 */
package com.pridevan.merchant.Endpoint.ApiModel

data class GRNModel(
    var code: Int,
    var data: Data
) {
    data class Data(
        var pagination: Pagination,
        var transfer_orders: List<TransferOrder>
    ) {
        /**
         * Page counters for the transfer_orders list; nothing here checks that current_page stays
         * within last_page.
         */
        data class Pagination(
            var current_page: Int,
            var last_page: Int,
            var per_page: Int,
            var total: Int
        )

        /**
         * Only notes and purchase_order_bill may be null here; every other property of an order is
         * declared non-null.
         */
        data class TransferOrder(
            var assigned_to: AssignedTo,
            var created_at: String,
            var created_by: CreatedBy,
            var discount: Double,
            var id: Long,
            var notes: String?,
            var payment_status: String,
            var purchase_order_bill: PurchaseOrderBill?,
            var purchase_order_id: Long,
            var processed_at: String,
            var transfer_order_status: TransferOrderStatus,
            var supplier: Supplier,
            var tax: Double,
            var to_location: ToLocation,
            var total_amount: Double,
            var items: List<Item>
        ) {
            data class AssignedTo(
                var id: Long,
                var name: String
            )

            data class CreatedBy(
                var id: Long,
                var name: String
            )

            /**
             * file_url and invoice_no are nullable, so a bill can exist without a file or an
             * invoice number.
             */
            data class PurchaseOrderBill(
                var amount: Double,
                var created_at: String,
                var due_amount: Double,
                var file_url: String?,
                var id: Long,
                var invoice_no: String?,
                var merchant_id: Long,
                var purchase_order_id: Long,
                var supplier_id: Long,
                var transfer_order_id: Long
            )

            /**
             * Declared with val, unlike its sibling classes, so a status cannot be reassigned
             * after construction; changing it needs copy.
             */
            data class TransferOrderStatus(
                val id: Long,
                val name: String,
                val short_name: String
            )

            data class ToLocation(
                var id: Long,
                var name: String
            )

            data class Supplier(
                var address: Address,
                var id: Long,
                var name: String
            ) {
                data class Address(
                    var address_line_1: String,
                    var address_line_2: String,
                    var city: String,
                    var country: String,
                    var postal_code: String,
                    var region: String
                )
            }

            /**
             * return_purchase_order is typed Any, so callers must type-check or cast it before
             * use.
             */
            data class Item(
                var buying_price: Double,
                var created_at: String,
                var discount: Double,
                var id: Long,
                var item_inventory: ItemInventory,
                var item_variation_id: Long,
                var mrp: Double,
                var price: Double,
                var qty: Double,
                var return_purchase_order: Any,
                var stock_adjustment_type: String,
                var tax: Double,
                var tax_details: List<TaxDetail>,
                var total_amount: Double
            ) {
                data class ItemInventory(
                    var id: Long,
                    var name: String
                )

                data class TaxDetail(
                    var id: Long,
                    var tax_id: Long,
                    var tax_name: String,
                    var tax_rate: Double
                )
            }
        }
    }
}
