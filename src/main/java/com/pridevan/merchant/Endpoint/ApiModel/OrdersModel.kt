/*
 * Holds a paged list of purchase orders as nested data classes with no behaviour. OrdersModel
 * wraps a code, a status and a Data payload. Data carries Pagination and the PurchaseOrder list,
 * and each order nests its Items and TransferOrder records, which in turn nest bill, creator,
 * supplier and destination details. Nothing here is computed or validated. Upper levels are mostly
 * nullable, while TransferOrder and everything it reaches is non-null.
 */
package com.pridevan.merchant.Endpoint.ApiModel

/**
 * Every property is a nullable var, so an instance can lack any part and be changed after
 * creation; readers must handle a null code, data or status.
 */
data class OrdersModel (

    var code: Int?,
    var data: Data?,
    var status: String?

) {

    /**
     * Both fields may be null on their own, and purchaseOrder can be null or an empty list, which
     * are different states.
     */
    data class Data (

        var pagination: Pagination?,
        var purchaseOrder: List<PurchaseOrder>?

    ) {

        /**
         * Money uses Double except totalShippingCost, which is Int and cannot hold fractions.
         * Several date fields are Any? with no type information, so reading them needs a runtime
         * check. transfer_order is the only non-null property, so constructing an order requires a
         * list, possibly empty.
         */
        data class PurchaseOrder (
            var additiveTax: Double?,
            var bills: List<Any>?,
            var createdAt: String?,
            var customAttributes: CustomAttributes?,
            var deliveredDate: Any?,
            var deliveryDate: String?,
            var discountAmount: Double?,
            var discountType: String?,
            var expiresAt: Any?,
            var id: Int?,
            var inclusiveTax: Double?,
            var isPaid: Boolean?,
            var isRefundPaid: Boolean?,
            var items: List<Item>?,
            var locationId: Int?,
            var locationName: String?,
            var paidDate: Any?,
            var paymentMethod: String?,
            var poCode: String?,
            var refundPaidDate: Any?,
            var refundedAmount: Double?,
            var dueAmount: Double?,
            var status: String?,
            var subTotal: Double?,
            var supplierId: Int?,
            var supplierName: String?,
            var totalDiscount: Double?,
            var totalPrice: Double?,
            var totalShippingCost: Int?,
            var totalTax: Double?,
            var updatedAt: String?,
            var transfer_order: List<TransferOrder>
        ) {

            /**
             * Quantities are Float while amounts are Double. CustomAttributes resolves to the
             * sibling class declared in PurchaseOrder, so orders and items share one type.
             */
            data class Item (

                var batchId: Any?,
                var customAttributes: CustomAttributes?,
                var deliveredDate: Any?,
                var discount: Double?,
                var discountAmount: Double?,
                var discountType: String?,
                var expiryDate: Any?,
                var grossPurchases: Double?,
                var id: Int?,
                var inventoryId: Int?,
                var itemName: String?,
                var itemVariationId: Int?,
                var itemVariationName: String?,
                var itemizationType: String?,
                var netPurchases: Double?,
                var notes: String?,
                var quantityRequired: Float?,
                var refundedAmount: Double?,
                var refundedQty: Float?,
                var sellingPrice: Double?,
                var singleQuantityAmount: Double?,
                var tax: Double?,
                var taxDetails: List<TaxDetail>?,
                var total: Double?,
                var receivedQuantity: Float?
            ) {
                /**
                 * taxRate is a Double whose scale, fraction or percent, is not fixed by this code.
                 */
                data class TaxDetail (

                    var taxId: Int?,
                    var taxInclusionType: String?,
                    var taxName: String?,
                    var taxRate: Double?
                )
            }

            data class CustomAttributes (

                var notes: String?
            )

            /**
             * Every property is non-null and named in snake_case, and discount, tax and
             * total_amount are Int, so only whole numbers fit.
             */
            data class TransferOrder(
                var id: Int,
                var created_at: String,
                var created_by: CreatedBy,
                var discount: Int,
                var payment_status: String,
                var purchase_order_bill: PurchaseOrderBill,
                var purchase_order_id: Int,
                var received_date: String,
                var status: String,
                var supplier: Supplier,
                var tax: Int,
                var to_code: String,
                var to_location: ToLocation,
                var total_amount: Int
            )

            data class CreatedBy(
                var id: Int,
                var name: String,
                var phone: String,
                var merchant_id: Int,
                var email: String
            )

            /**
             * file_url and invoice_no are non-null Any, so callers must check the runtime type
             * before use.
             */
            data class PurchaseOrderBill(
                var amount: Int,
                var created_at: String,
                var due_amount: Int,
                var file_url: Any,
                var id: Int,
                var invoice_no: Any,
                var merchant_id: Int,
                var purchase_order_id: Int,
                var supplier_id: Int,
                var transfer_order_id: Int
            )

            /**
             * is_active is an Int rather than a Boolean, and deleted_at is a non-null Any, so it
             * cannot be null.
             */
            data class Supplier(
                var address: Address,
                var billing_address: BillingAddress,
                var created_at: String,
                var deleted_at: Any,
                var email: String,
                var id: Int,
                var is_active: Int,
                var merchant_id: Int,
                var name: String,
                var phone_number: PhoneNumber,
                var updated_at: String
            )

            /**
             * Address and BillingAddress have identical fields but are separate types, so one
             * cannot be passed where the other is expected without copying each field.
             */
            data class Address(
                var address_line_1: String,
                var address_line_2: String,
                var city: String,
                var country: String,
                var postal_code: String,
                var region: String
            )

            data class BillingAddress(
                var address_line_1: String,
                var address_line_2: String,
                var city: String,
                var country: String,
                var postal_code: String,
                var region: String
            )

            data class PhoneNumber(var calling_code: String, var number: String)

            data class ToLocation(
                var id: Int,
                var name: String
            )
        }


        /**
         * All four counts are nullable, so paging code needs a default for each.
         */
        data class Pagination (

            var currentPage: Int?,
            var lastPage: Int?,
            var perPage: Int?,
            var total: Int?
        )
    }
}
