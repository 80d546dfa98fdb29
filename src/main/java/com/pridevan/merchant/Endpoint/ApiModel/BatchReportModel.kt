/*
 * Nested nullable data classes hold one batch report reply: code and status wrap Data, which pairs
 * a single Item and its Variation with a list of per-barcode ItemBatch entries.
 */
package com.pridevan.merchant.Endpoint.ApiModel

data class BatchReportModel(
        var code: Int?,
        var status: String?,
        var data: Data?
) {

    data class Data(
            var item: Item?,
            var itemBatch: List<ItemBatch>?
    ) {
        data class ItemBatch(
                var barcode: String?,
                var isSold: Boolean?
        )

        data class Item(
                var item_id: Int?,
                var qty: Int?,
                var variation: Variation?,
                var inventoryId: Int?
        ) {
            data class Variation(
                    var name: String?,
                    var id: Int?
            )
        }
    }
}
