/*
 * Pairs a status with a URL string; neither field may be null.
 */
package com.pridevan.merchant.Endpoint.ApiModel

data class InvoiceURLModel (
    var status: String,
    var url: String
)
