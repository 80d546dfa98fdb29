/*
 * Models a location sales report reply: a numeric code and status text wrap a Data block holding a
 * list of per-location sales figures and a Pagination block. Every property has a default value,
 * so each class can be built with no arguments.
 */
package com.pridevan.merchant.Endpoint.Model

import java.util.ArrayList

data class LocationSalesReportResponse(
    var code: Int = 0,
    var `data`: Data = Data(),
    var status: String = ""
) {
    data class Data(
        var location: ArrayList<Location> = ArrayList()  ,
        var pagination: Pagination = Pagination()
    ) {
        /**
         * Holds one location's figures; every amount is a Double, and only the transaction count
         * is an Int.
         */
        data class Location(
            var discountedAmount: Double = 0.0,
            var discountedTax: Double = 0.0,
            var dueAmount: Double = 0.0,
            var grossSale: Double = 0.0,
            var locationName: String = "",
            var netSale: Double = 0.0,
            var netTotal: Double = 0.0,
            var refundedAmount: Double = 0.0,
            var refundedTax: Double = 0.0,
            var totalCharge: Double = 0.0,
            var totalDiscount: Double = 0.0,
            var totalTax: Double = 0.0,
            var totalTransaction: Int = 0
        )

        data class Pagination(
            var currentPage: Int = 0,
            var lastPage: Int = 0,
            var perPage: Int = 0,
            var total: Int = 0
        )
    }
}
