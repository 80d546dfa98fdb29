/*
 * Holds a variation's name, active flag, parent item id, SKU and barcode; all are required.
 */
package com.pridevan.merchant.Endpoint.Model

open class UpdateVariation (
    var name: String,
    var is_active: Boolean,
    var item_id: Int,
    var sku: String,
    var barcode: String
    )
