/*
 * Models a tax list reply: a code and status wrapping a page of tax entries and its pagination
 * counters. Every field is a nullable var, so callers must check for null at each level.
 */
package com.pridevan.merchant.Endpoint.ApiModel

data class TaxModel(
    var code: Int?,
    var status: String?,
    var data: Data?
) {
    data class Data(
        var taxes: List<Taxes?>?,
        var pagination: Pagination?
    ) {
        /**
         * The list type also allows null elements, not just a null list.
         */
        data class Taxes(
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

        data class Pagination(
            var total: Int?,
            var perPage: Int?,
            var currentPage: Int?,
            var lastPage: Int?
        )
    }
}
