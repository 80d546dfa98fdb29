/*
 * Nested nullable data classes describing a response: a status code and text, then a payload of
 * items (each with a category, variations, per-location inventory and taxes) plus pagination
 * counts.
 */
package com.pridevan.merchant.Endpoint.ApiModel

/**
 * Every property is a nullable var with no default, so a constructor call must pass all arguments,
 * and readers must null-check each level before going deeper.
 */
data class ItemsModel(
    var code: Int?,
    var status: String?,
    var data: Data?
) {
    /**
     * Both the items list and each element in it may be null.
     */
    data class Data(
        var items: List<Item?>?,
        var pagination: Pagination?
    ) {
        /**
         * Nothing here checks the counts against each other, such as currentPage staying at or
         * below lastPage.
         */
        data class Pagination(
            var total: Int?,
            var perPage: Int?,
            var currentPage: Int?,
            var lastPage: Int?
        )

        data class Item(
            var id: Int?,
            var name: String?,
            var description: String?,
            var primaryImageUrl: String?,
            var itemType: String?,
            var isActive: Boolean?,
            var updatedAt: String?,
            var createdAt: String?,
            var category: Category?,
            var variation: List<Variation?>?
        ) {
            data class Category(
                var id: Int?,
                var name: String?
            )

            /**
             * variationSupplier is typed List<Any?>, so its elements carry no structure in this
             * model.
             */
            data class Variation(
                var id: Int?,
                var name: String?,
                var sku: String?,
                var type: String?,
                var barcode: String?,
                var unitMeasureType: String?,
                var isActive: Boolean?,
                var customAttributes: CustomAttributes?,
                var variationSupplier: List<Any?>?,
                var inventory: List<Inventory?>?
            ) {
                /**
                 * These snake_case names differ from the camelCase used elsewhere; max_price and
                 * min_price are Strings, so numeric comparison needs conversion first.
                 */
                data class CustomAttributes(
                    var foc: Boolean?,
                    var max_price: String?,
                    var min_price: String?,
                    var weighing_scale: Boolean?,
                    var alternate_language: String?,
                    var track_empty_containers: Boolean?
                )

                /**
                 * Each entry names its own locationId and locationName; price, buyingPrice and
                 * quantityAvailable are Double, while inventoryAlertThreshold is Int.
                 */
                data class Inventory(
                    var id: Int?,
                    var pricingType: String?,
                    var price: Double?,
                    var trackInventory: Boolean?,
                    var enableInventoryAlert: Boolean?,
                    var inventoryAlertThreshold: Int?,
                    var quantityAvailable: Double?,
                    var buyingPrice: Double?,
                    var isActive: Boolean?,
                    var discount: List<Any?>?,
                    var tax: List<Tax?>?,
                    var locationId: Int?,
                    var locationName: String?
                ) {
                    /**
                     * rate is a String while Inventory.price is a Double, so it must be parsed
                     * before any tax arithmetic.
                     */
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
    }
}
