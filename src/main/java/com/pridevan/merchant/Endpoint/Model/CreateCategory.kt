/*
 * Mutable, open record pairing a category name with an integer active flag.
 */
package com.pridevan.merchant.Endpoint.Model

open class CreateCategory (
        var name: String,
        var is_active: Int
)
