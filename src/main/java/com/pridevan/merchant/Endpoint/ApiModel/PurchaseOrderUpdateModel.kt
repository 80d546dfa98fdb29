/*
 * Carries only a required status string, which Gson keys by its property name.
 */
package com.pridevan.merchant.Endpoint.ApiModel

data class PurchaseOrderUpdateModel(
    var status: String
)
