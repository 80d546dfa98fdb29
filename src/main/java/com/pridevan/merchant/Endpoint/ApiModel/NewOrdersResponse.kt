/*
 * Gson maps a paged list of purchase orders, with their line items, onto these classes, whose
 * nesting mirrors the JSON nesting. The top-level envelope holds a paging block and the orders of
 * one page, and each order holds its items. Every property is a nullable var, so a key missing
 * from the JSON leaves its property null, and callers must null-check every read. The classes
 * carry no logic of their own; the values are kept exactly as the JSON sends them.
 */
package com.pridevan.merchant.Endpoint.ApiModel

import com.google.gson.annotations.SerializedName

/**
 * Gson fills this envelope reflectively. Nothing here checks code or status, so data can be null,
 * or partly filled, whatever status says.
 */
data class NewOrdersResponse(

    @SerializedName("code")
    var code: Int?,

    @SerializedName("data")
    var data: Data?,

    @SerializedName("status")
    var status: String?

) {
    /**
     * One page of results. The paging counters sit beside the order list, and the list's length is
     * not compared with perPage or total.
     */
    data class Data(

        @SerializedName("pagination")
        var pagination: Pagination?,

        @SerializedName("purchaseOrder")
        var purchaseOrder: List<PurchaseOrder>?

    ) {
        /**
         * The counters are copied as sent and never related to each other here. For example, total
         * 45 with perPage 20 implies three pages, but lastPage holds only what the server reports.
         */
        data class Pagination(

            @SerializedName("currentPage")
            var currentPage: Int?,

            @SerializedName("lastPage")
            var lastPage: Int?,

            @SerializedName("perPage")
            var perPage: Int?,

            @SerializedName("total")
            var total: Int?

        )

        /**
         * Money and quantity fields are Double?, so a fractional JSON number such as 12.5 is read
         * as sent. The Any? fields receive Gson's generic types, where numbers become Double.
         */
        data class PurchaseOrder(

            @SerializedName("additiveTax")
            var additiveTax: Double?,

            @SerializedName("bills")
            var bills: List<Any?>?,

            @SerializedName("createdAt")
            var createdAt: String?,

            @SerializedName("customAttributes")
            var customAttributes: CustomAttributes?,

            @SerializedName("deliveredDate")
            var deliveredDate: Any?,

            @SerializedName("deliveryDate")
            var deliveryDate: String?,

            @SerializedName("discountAmount")
            var discountAmount: Double?,

            @SerializedName("discountType")
            var discountType: String?,

            @SerializedName("dueAmount")
            var dueAmount: Double?,

            @SerializedName("expiresAt")
            var expiresAt: Any?,

            @SerializedName("id")
            var id: Int?,

            @SerializedName("inclusiveTax")
            var inclusiveTax: Double?,

            @SerializedName("isPaid")
            var isPaid: Boolean?,

            @SerializedName("isRefundPaid")
            var isRefundPaid: Boolean?,

            @SerializedName("items")
            var items: List<Item>?,

            @SerializedName("locationId")
            var locationId: Int?,

            @SerializedName("locationName")
            var locationName: String?,

            @SerializedName("paidDate")
            var paidDate: Any?,

            @SerializedName("paymentMethod")
            var paymentMethod: String?,

            @SerializedName("refundPaidDate")
            var refundPaidDate: Any?,

            @SerializedName("refundedAmount")
            var refundedAmount: Double?,

            @SerializedName("report")
            var report: Report?,

            @SerializedName("status")
            var status: String?,

            @SerializedName("subTotal")
            var subTotal: Double?,

            @SerializedName("supplierId")
            var supplierId: Int?,

            @SerializedName("supplierName")
            var supplierName: String?,

            @SerializedName("totalDiscount")
            var totalDiscount: Double?,

            @SerializedName("totalPrice")
            var totalPrice: Double?,

            @SerializedName("totalShippingCost")
            var totalShippingCost: Double?,

            @SerializedName("totalTax")
            var totalTax: Double?,

            @SerializedName("updatedAt")
            var updatedAt: String?

        ) {
            // With no fields, Gson builds an empty instance and skips every key inside the report
            // object. A JSON null leaves the property null, and a value that is not an object
            // makes the parse throw.
            class Report

            // Only the notes key is read from an order's custom attributes; any other key in that
            // object is skipped.
            data class CustomAttributes(

                @SerializedName("notes")
                var notes: String?

            )

            // Money and quantity fields are Double?, so fractional values survive, for example
            // receivedQuantity 2.5. The fields typed Any? hold Gson's generic result instead: a
            // Double for a number, a String, a Map for an object or a List for an array. The Int?
            // ids fail the parse if the JSON gives a fractional number.
            data class Item(

                @SerializedName("batchId")
                var batchId: Int?,

                @SerializedName("customAttributes")
                var customAttributes: CustomAttributes?,

                @SerializedName("deliveredDate")
                var deliveredDate: Any?,

                @SerializedName("discount")
                var discount: Double?,

                @SerializedName("discountAmount")
                var discountAmount: Double?,

                @SerializedName("discountType")
                var discountType: String?,

                @SerializedName("expiryDate")
                var expiryDate: Any?,

                @SerializedName("grossPurchases")
                var grossPurchases: Double?,

                @SerializedName("id")
                var id: Int?,

                @SerializedName("inventoryId")
                var inventoryId: Int?,

                @SerializedName("itemDetails")
                var itemDetails: ItemDetails?,

                @SerializedName("itemName")
                var itemName: String?,

                @SerializedName("itemVariationId")
                var itemVariationId: Int?,

                @SerializedName("itemVariationName")
                var itemVariationName: String?,

                @SerializedName("itemizationType")
                var itemizationType: String?,

                @SerializedName("netPurchases")
                var netPurchases: Double?,

                @SerializedName("notes")
                var notes: String?,

                @SerializedName("quantityRequired")
                var quantityRequired: Double?,

                @SerializedName("receivedQuantity")
                var receivedQuantity: Double?,

                @SerializedName("refundedAmount")
                var refundedAmount: Any?,

                @SerializedName("refundedQty")
                var refundedQty: Any?,

                @SerializedName("sellingPrice")
                var sellingPrice: Double?,

                @SerializedName("singleQuantityAmount")
                var singleQuantityAmount: Double?,

                @SerializedName("tax")
                var tax: Double?,

                @SerializedName("taxDetails")
                var taxDetails: List<Any?>?,

                @SerializedName("total")
                var total: Double?

            ) {
                // Declares no fields, so an itemDetails object parses into an empty instance and
                // its contents are dropped. A value that is not an object fails the parse.
                class ItemDetails

                // Also empty, so the keys inside this object are dropped. The item's separate
                // top-level notes key is read by the notes field instead.
                class CustomAttributes
            }
        }
    }
}
