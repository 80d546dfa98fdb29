/*
 * Holds a paged list of locations as nested data classes: the outer response carries a code and
 * status, Data pairs the location list with Pagination, and each Location nests an Address and
 * PhoneNumber. Every field except the page numbers is a nullable var, so any part may be absent.
 */
package com.pridevan.merchant.Endpoint.ApiModel

import java.util.ArrayList

data class LocationModel (
    var code: Int?,
    var status: String?,
    var data: Data?
) {
    data class Data(
        var locations: ArrayList<Location>?,  // List of locations
        var pagination: Pagination?  // Pagination info
    ) {
        data class Location(
            var id: Int?,
            var name: String?,
            var address: Address?,
            var phoneNumber: PhoneNumber?,
            var countryCode: String?,
            var languageCode: String?,
            var currencyCode: String?,
            var type: String?,
            var latitude: Any?,
            var longitude: Any?,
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

            data class PhoneNumber(
                var number: String?,
                var calling_code: String?
            )
        }

        /**
         * currentPage and lastPage are non-null and default to 1 when a constructor call omits
         * them, so an unset pager reads as page 1 of 1.
         */
        data class Pagination(
            var total: Int?,
            var perPage: Int?,
            var currentPage: Int=1,
            var lastPage: Int=1,
        )
    }
}
