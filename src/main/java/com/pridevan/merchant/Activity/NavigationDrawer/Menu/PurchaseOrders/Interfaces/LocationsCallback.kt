/*
 * Reports a chosen location as its Long id plus display name.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Interfaces

interface LocationsCallback {
    fun locationSelected(locationId : Long, locationName : String)
}
