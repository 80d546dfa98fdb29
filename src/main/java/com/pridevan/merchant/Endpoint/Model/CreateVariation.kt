/*
 * Mutable record linking a variation's SKU and barcode to an item id.
 */
package com.pridevan.merchant.Endpoint.Model

open class CreateVariation (
        var name: String,
        var item_id: Int,
        var sku: String,
        var barcode: String,
        var is_active: Boolean
)
