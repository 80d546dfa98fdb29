/*
 * Nested data classes hold a supplier-list result: a top-level code and status wrap Data, which
 * pairs a Supplier list with Pagination. Every property is a nullable var, so any value may be
 * null and callers must check before use.
 */
package com.pridevan.merchant.Endpoint.ApiModel

data class SupplierModel(
    var code: Int?,
    var status: String?,
    var data: Data?
) {
    data class Data(
        var supplier: List<Supplier>?,
        var pagination: Pagination?
    ) {
        data class Supplier(
            var id: Int?,
            var name: String?,
            var email: String?,
            var address: Address?,
            var billingAddress: BillingAddress?,
            var phoneNumber: PhoneNumber?,
            var customAttributes: CustomAttributes?,
            var isActive: Boolean?,
            var createdAt: String?
        ) {
            data class Address(
                var city: String?,
                var region: String?,
                var country: String?,
                var postal_code: String?,
                var address_line_1: String?,
                var address_line_2: String?
            )

            /**
             * Has the same fields as Address but is a separate type, so the two are never equal
             * under data-class equals, even with identical values, and neither can be passed for
             * the other.
             */
            data class BillingAddress(
                var city: String?,
                var region: String?,
                var country: String?,
                var postal_code: String?,
                var address_line_1: String?,
                var address_line_2: String?
            )

            data class PhoneNumber(
                var number: String?,
                var calling_code: String?
            )

            data class CustomAttributes(
                var crn: String?,
                var trn: String?
            )
        }

        /**
         * Each count may be null on its own, and nothing here derives lastPage from total and
         * perPage.
         */
        data class Pagination(
            var total: Int?,
            var perPage: Int?,
            var currentPage: Int?,
            var lastPage: Int?
        )
    }
}
