/*
 * Mutable record of one variation's pricing, stock and alert settings at a location.
 */
package com.pridevan.merchant.Endpoint.Model

open class Inventory (
        var pricing_type: String,
        var price: Float,
        var buying_price: Float,
        var track_inventory: Boolean,
        var enable_inventory_alert: Boolean,
        var inventory_alert_threshold: Int,
        var quantity_available: Int,
        var is_active: Boolean,
        var item_variation_id: Int,
        var location_id: Int,
        var tax: ArrayList<Int>
)
