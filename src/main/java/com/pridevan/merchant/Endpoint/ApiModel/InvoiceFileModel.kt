/*
 * Pairs an image string with a status; neither field may be null.
 */
package com.pridevan.merchant.Endpoint.ApiModel

data class InvoiceFileModel (
    var image: String,
    var status: String
)
