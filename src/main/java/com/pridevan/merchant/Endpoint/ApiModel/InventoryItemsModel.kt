/*
 * Models a paged inventory listing response as nested data classes: an outer envelope with a code
 * and status wraps Data, which pairs inventory rows with page counters. Every property is a
 * nullable var, so readers must null-check each level.
 */
package com.pridevan.merchant.Endpoint.ApiModel

data class InventoryItemsModel(
    var code: Int?,
    var status: String?,
    var data: Data?
){
    /**
     * Both the list and each of its elements may be null.
     */
    data class Data(
        var inventory: List<Inventory?>?,
        var pagination: Pagination?
    ){
        /**
         * Nothing here checks that currentPage stays within lastPage.
         */
        data class Pagination(
            var total: Int?,
            var perPage: Int?,
            var currentPage: Int?,
            var lastPage: Int?
        )
        /**
         * One item variation at one location, with prices, stock, alert settings and tax entries
         * from TaxModel.Data.Taxes; barcode and variationCustomAttributes are typed Any?, so their
         * shape is left open.
         */
        data class Inventory(
            var id: Int?,
            var pricingType: String?,
            var price: Double?,
            var mrp: Double?,
            var buyingPrice: Double?,
            var trackInventory: Boolean?,
            var enableInventoryAlert: Boolean?,
            var inventoryAlertThreshold: Double?,
            var quantityAvailable: Float?,
            var isActive: Boolean?,
            var tax: List<TaxModel.Data.Taxes>?,
            var locationId: Int?,
            var locationName: String?,
            var sku: String?,
            var barcode: Any?,
            var variationName: String?,
            var variationCustomAttributes: Any?,
            var variationType: String?,
            var variationId: Int?,
            var itemName: String?,
            var itemId: Int?,
            var updatedAt: String?
        ){
            data class Tax(
                var id: Int?,
                var name: String?,
                var rate: String?,
                var calculationPhase: String?,
                var appliesToCustomAmounts: Boolean?,
                var inclusionType: String?,
                var taxTypeId: Int?,
                var isActive: Boolean?,
                var createdAt: String?
            )
        }
    }
}
