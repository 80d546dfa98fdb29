/*
 * Extends vendor selection, so implementers also receive a chosen string value.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Interfaces

interface Callback : VendorCallback {
    fun selected(selected: String)
}
