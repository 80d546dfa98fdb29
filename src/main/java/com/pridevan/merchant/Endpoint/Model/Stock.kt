/*
 * Groups an inventory id, a Double quantity, an adjustment type string and an Int item variation
 * id; the class is open.
 */
package com.pridevan.merchant.Endpoint.Model

open   class Stock(
    var inventory_id: String,
    var quantity: Double,
    var stock_adjustment_type: String,
    var item_variation_id: Int
)
