/*
 * Declares three callbacks. Two pass a tax amount as a Double, and one passes a single inventory
 * item.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders

import com.pridevan.merchant.Endpoint.ApiModel.InventoryItemsModel

interface TaxInfoInterface {
    fun addTaxInfo(addTax: Double)
    fun incTaxInfo(incTax: Double)

    fun notifyChanged(item: InventoryItemsModel.Data.Inventory)
}
