/*
 * Receives a completed FilterModel when the caller applies a filter.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Interfaces

import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Modal.FilterModel

interface FilterCallback {
    fun apply(filterModel: FilterModel)
}
