/*
 * Mutable payment fields, mostly strings; amount is a String here, not the Double that GRNPayment
 * uses.
 */
package com.pridevan.merchant.Endpoint.ApiModel

data class GRNPaymentModel(
    var amount: String,
    var payment_date: String,
    var payment_method: String,
    var payment_method_id: Long,
    var purchase_order_bill_id: String,
    var purchase_order_id: String,
    var transfer_order_id: String
)
