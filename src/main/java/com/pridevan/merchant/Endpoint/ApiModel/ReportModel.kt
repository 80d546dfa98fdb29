/*
 * Describes the JSON body of a sales report response as nested data classes that Gson fills by
 * each SerializedName key, with code and status at the top and one aggregate of totals inside
 * data.
 */
package com.pridevan.merchant.Endpoint.ApiModel

import com.google.gson.annotations.SerializedName

/**
 * Data has no default value, so building a ReportModel in Kotlin requires one.
 */
data class ReportModel(
    @SerializedName("code")
    var code: Int = 0,
    @SerializedName("data")
    var data: Data,
    @SerializedName("status")
    var status: String = "",
) {
    data class Data(
        @SerializedName("aggregate")
        var aggregate: Aggregate,
    ) {
        /**
         * Every amount here is a Double except totalTransaction, which is an Int count.
         */
        data class Aggregate(
            @SerializedName("grossSale")
            var grossSale: Double = 0.0,
            @SerializedName("netSale")
            var netSale: Double = 0.0,
            @SerializedName("netTotal")
            var netTotal: Double = 0.0,
            @SerializedName("refundedAmount")
            var refundedAmount: Double = 0.0,
            @SerializedName("refundedTax")
            var refundedTax: Double = 0.0,
            @SerializedName("totalDiscount")
            var totalDiscount: Double = 0.0,
            @SerializedName("totalDueAmount")
            var totalDueAmount: Double = 0.0,
            @SerializedName("totalTax")
            var totalTax: Double = 0.0,
            @SerializedName("totalTransaction")
            var totalTransaction: Int = 0,
            @SerializedName("discountedTax")
            var discountedTax: Double = 0.0,
            @SerializedName("totalCharge")
            var totalCharge: Double = 0.0,
        )
    }
}
