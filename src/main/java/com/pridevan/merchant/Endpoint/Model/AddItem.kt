/*
 * Mutable, subclassable record of an item's details and category reference.
 */
package com.pridevan.merchant.Endpoint.Model

open class AddItem (
    var name: String,
    var description: String,
    var primary_image_url: String,
    var category_id: Int,
    var is_active: Boolean,
)
