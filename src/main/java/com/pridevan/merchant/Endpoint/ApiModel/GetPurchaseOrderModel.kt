/*
 * Models a paged list of purchase orders as nested data classes. The outer wrapper carries a code
 * and status beside Data, which holds a Pagination block and the PurchaseOrder list, and each
 * order holds its Item lines. Every property is a nullable var with no default, so each must be
 * passed at construction and each read must handle null.
 */
package com.pridevan.merchant.Endpoint.ApiModel

data class GetPurchaseOrderModel(
    var code: Int?,
    var `data`: Data?,
    var status: String?
){
    data class Data(
        var pagination: Pagination?,
        var purchaseOrder: List<PurchaseOrder>?
    ) {
        /**
         * Amounts are Double except totalShippingCost, which is Int. The date fields typed Any?
         * and the bills list of Any carry no element type, so readers must check or cast before
         * use.
         */
        data class PurchaseOrder(
            var additiveTax: Double?,
            var bills: List<Any>?,
            var createdAt: String?,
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
            var refundPaidDate: Any?,
            var refundedAmount: Double?,
            var status: String?,
            var subTotal: Double?,
            var supplierId: Int?,
            var supplierName: String?,
            var totalDiscount: Double?,
            var totalPrice: Double?,
            var totalShippingCost: Int?,
            var totalTax: Double?,
            var updatedAt: String?
        ) {
            /**
             * One order line; quantityRequired is Int but refundedQty is Any?, so comparing them
             * needs a cast first.
             */
            data class Item(
                var batchId: Any?,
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
                var quantityRequired: Int?,
                var refundedAmount: Double?,
                var refundedQty: Any?,
                var sellingPrice: Double?,
                var singleQuantityAmount: Double?,
                var tax: Double?,
                var taxDetails: List<Any>?,
                var total: Double?
            )
        }

        /**
         * Nothing here ties total, perPage and lastPage together, so paging code must null-check
         * each counter separately.
         */
        data class Pagination(
            var currentPage: Int?,
            var lastPage: Int?,
            var perPage: Int?,
            var total: Int?
        )
    }
}
