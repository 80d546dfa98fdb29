/*
 * Mutable record of a discount's name, type, float rate and integer active flag.
 */
package com.pridevan.merchant.Endpoint.Model

open class CreateDiscount(
        var name: String,
        var is_active: Int,
        var type: String,
        var rate: Float
)
