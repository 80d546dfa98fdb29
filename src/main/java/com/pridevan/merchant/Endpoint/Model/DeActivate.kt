/*
 * Single-field record carrying only an integer active flag.
 */
package com.pridevan.merchant.Endpoint.Model

open class DeActivate (
    var is_active: Int
)
