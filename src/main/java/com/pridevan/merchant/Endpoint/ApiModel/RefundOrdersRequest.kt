/*
 * Refund request body in which all fields are nullable and the paid date is sent as a plain
 * string.
 */
package com.pridevan.merchant.Endpoint.ApiModel

import com.google.gson.annotations.SerializedName

data class RefundOrdersRequest(
    @SerializedName("is_refund_paid") var isRefundPaid: Boolean?,
    @SerializedName("refund_paid_date") var refundPaidDate: String?,
    @SerializedName("type") var type: String?,
    )
