/*
 * Models a paged batch listing: code and status wrap data holding item batches and pagination
 * counters; every field is nullable.
 */
package com.pridevan.merchant.Model

data class BatchModel (
    var code: Int?,
    var status: String?,
    var data: Data?
) {
    data class Data (
        var itemBatch: List<ItemBatch>?,
        var pagination: Pagination?
    ) {

        /**
         * Quantity and quantity sold are kept separately, and createdAt stays a raw string.
         */
        data class ItemBatch (
            var batchId: Int?,
            var qty: Int?,
            var qtySold: Int?,
            var createdAt: String?
        )
        /**
         * All counters may be null, so check them before comparing currentPage with lastPage.
         */
        data class Pagination (
            var total: Int?,
            var perPage: Int?,
            var currentPage: Int?,
            var lastPage: Int?
        )
    }
}
