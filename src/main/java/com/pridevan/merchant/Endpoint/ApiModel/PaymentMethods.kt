/*
 * Plain data classes shaped like a JSON reply: a status code plus a data wrapper holding one page
 * of merchant payment method entries and its paging counters.
 */
package com.pridevan.merchant.Endpoint.ApiModel

data class PaymentMethods(
    var code: Int,
    var `data`: Data
){
    data class Data(
        var merchant_payment_methods: List<MerchantPaymentMethod>,
        var pagination: Pagination
    ){
        /**
         * Each entry wraps a nested payment method record and adds its own label, active flag and
         * position.
         */
        data class MerchantPaymentMethod(
            var created_at: String,
            var id: Long,
            var is_active: Boolean,
            var label: String,
            var payment_method: PaymentMethod,
            var position: Int
        ){
            data class PaymentMethod(
                var id: Long,
                var name: String,
                var online: Int,
                var slug: String
            )
        }

        data class Pagination(
            var current_page: Int,
            var last_page: Int,
            var per_page: Int,
            var total: Int
        )
    }
}
