/*
 * Nested immutable data classes describe a paged list of purchase order payments: a code and a
 * Data wrapper holding Pagination counters and the payments, each carrying its payment method and
 * that method's merchant record.
 */
package com.pridevan.merchant.Endpoint.ApiModel

data class GRNPayment(
    val code: Int,
    val data: Data
) {
    data class Data(
        val pagination: Pagination,
        val purchase_order_payment: List<PurchaseOrderPayment>
    ) {
        data class Pagination(
            val current_page: Int,
            val last_page: Int,
            val per_page: Int,
            val total: Int
        )

        /**
         * Amount is a Double, while both dates stay raw strings that are never parsed here.
         */
        data class PurchaseOrderPayment(
            val amount: Double,
            val created_at: String,
            val id: Int,
            val payment_date: String,
            val payment_method: PaymentMethod
        ) {
            data class PaymentMethod(
                val id: Int,
                val merchant_payment_method: MerchantPaymentMethod,
                val name: String,
                val slug: String
            ) {
                /**
                 * The label property is typed Any, so callers must check its runtime type before
                 * using it.
                 */
                data class MerchantPaymentMethod(
                    val id: Int,
                    val label: Any,
                    val payment_method_id: Int
                )
            }
        }
    }
}
