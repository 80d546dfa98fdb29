/*
 * Mutable record of a tax's rate, inclusion and calculation settings, type id and active flag.
 */
package com.pridevan.merchant.Endpoint.Model

open class CreateTax(
    var name: String,
    var rate: Float,
    var inclusion_type: String,
    var is_active: Int,
    var applies_to_custom_amounts: Boolean,
    var calculation_phase: String,
    var tax_type_id: Int
)
