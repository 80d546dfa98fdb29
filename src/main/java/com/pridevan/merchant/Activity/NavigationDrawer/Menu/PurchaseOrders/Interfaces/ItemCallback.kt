/*
 * Passes one chosen inventory item from the inventory items response to its listener.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Interfaces

import com.pridevan.merchant.Endpoint.ApiModel.InventoryItemsModel

interface ItemCallback {
    fun itemSelected(item : InventoryItemsModel.Data.Inventory)
}
