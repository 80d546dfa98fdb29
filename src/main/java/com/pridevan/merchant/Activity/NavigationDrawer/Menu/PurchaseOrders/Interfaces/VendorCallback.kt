/*
 * Reports a chosen vendor as its Int id plus display name.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Interfaces

interface VendorCallback {
    fun vendorSelected(vendorId : Int, vendorName : String)
}
