/*
 * Holds the fields of a create-purchase-order response as nested data classes, reached along the
 * path response, Data, PurchaseOrder, its Item list, and each item's TaxDetail list. Every
 * property is a nullable var, so any level can be absent and callers must null-check at each step.
 * Date fields are plain Strings that callers parse themselves.
 */
package com.pridevan.merchant.Endpoint.ApiModel

/**
 * The top-level wrapper: code and status sit beside the payload, and the payload is nested one
 * level down in data.
 */
data class CreatePurchaseOrderResponse(
    var code: Int?,
    var `data`: Data?,
    var status: String?
) {
    /**
     * Wraps the single purchase order, which may itself be null.
     */
    data class Data(
        var purchaseOrder: PurchaseOrder?
    ) {
        /**
         * Properties typed Any?, such as discountAmount or paidDate, accept any value, so reading
         * them needs a cast or type check.
         */
        data class PurchaseOrder(
            var additiveTax: Double?,
            var bills: List<Any?>?,
            var createdAt: String?,
            var deliveredDate: String?,
            var deliveryDate: String?,
            var discountAmount: Any?,
            var discountType: String?,
            var expiresAt: String?,
            var id: Int?,
            var inclusiveTax: Double?,
            var isPaid: Boolean?,
            var isRefundPaid: Boolean?,
            var items: List<Item>?,
            var locationId: Int?,
            var locationName: String?,
            var paidDate: Any?,
            var paymentMethod: String?,
            var refundPaidDate: Any?,
            var refundedAmount: Any?,
            var status: String?,
            var subTotal: Double?,
            var supplierId: Int?,
            var supplierName: String?,
            var totalDiscount: Double?,
            var totalPrice: Double?,
            var totalShippingCost: Int?,
            var totalTax: Double?,
            var updatedAt: String?,
        ) {
            /**
             * In taxDetails, both the list and each entry are nullable, so iterating it needs two
             * null checks.
             */
            data class Item(
                var batchId: Any?,
                var deliveredDate: String?,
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
                var quantityRequired: Int?,
                var refundedAmount: Any?,
                var refundedQty: Any?,
                var sellingPrice: Double?,
                var singleQuantityAmount: Double?,
                var tax: Double?,
                var taxDetails: List<TaxDetail?>?,
                var total: Double?
            ) {
                /**
                 * Equality and hashCode for this and the enclosing data classes come from all
                 * constructor properties, compared down through the nested objects.
                 */
                data class TaxDetail(
                    var taxId: Int?,
                    var taxInclusionType: String?,
                    var taxName: String?,
                    var taxRate: Double?
                )
            }
        }
    }
}
