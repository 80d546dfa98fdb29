/*
 * Pairs a nullable integer code with optional data holding a url that defaults to empty.
 */
package com.pridevan.merchant.Endpoint.Model

data class TemporaryBody(
    var data: Data?,
    var code : Int?
) {
    data class Data(
        var url: String = ""
    )
}
