/*
 * Holds a response of code, status and a data block that pairs a variation list with pagination;
 * every field is a nullable var.
 */
package com.pridevan.merchant.Endpoint.ApiModel

data class GetByBarcodeModel(
    var code: Int?,
    var status: String?,
    var data: Data?
) {
    /**
     * Both the variation list and each entry in it may be null, so readers must check at two
     * levels.
     */
    data class Data(
        var variation: List<Variation?>?,
        var pagination: Pagination?
    ) {
        data class Variation(
            var id: Int?,
            var name: String?,
            var itemId: Int?,
            var sku: String?,
            var barcode: String?,
            var unitMeasureType: String?,
            var type: String?,
            var customAttributes: CustomAttributes?,
            var isActive: Boolean?,
            var updatedAt: String?,
            var createdAt: String?
        ) {
            /**
             * Prices are kept as strings, and these keys stay snake_case unlike the other fields.
             */
            data class CustomAttributes(
                var foc: Boolean?,
                var max_price: String?,
                var min_price: String?,
                var alternate_language: String?
            )
        }

        data class Pagination(
            var total: Int?,
            var perPage: Int?,
            var currentPage: Int?,
            var lastPage: Int?
        )
    }
}
