/*
 * Carries one variation's pricing, inventory-tracking, alert and active settings at one location,
 * with a list of integer tax values.
 */
package com.pridevan.merchant.Endpoint.Model

import java.util.ArrayList

/**
 * Every field is required and mutable, and the class is open to subclasses.
 */
open class UpdateInventory (
    var pricing_type: String,
    var price: String,
    var buying_price: String,
    var track_inventory:Boolean,
    var enable_inventory_alert : Boolean,
    var inventory_alert_threshold : Long,
    var quantity_available: Long,
    var is_active: Boolean,
    var item_variation_id: Int,
    var location_id: Int,
    var tax:ArrayList<Int>


)
