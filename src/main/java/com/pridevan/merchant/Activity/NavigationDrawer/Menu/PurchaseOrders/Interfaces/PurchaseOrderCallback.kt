/*
 * Hands a single purchase order entry from a purchase order response to its listener.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Interfaces

import com.pridevan.merchant.Endpoint.ApiModel.PurchaseOrderModel

interface PurchaseOrderCallback {
    fun selected(purchaseOrder: PurchaseOrderModel.Data.PurchaseOrder)
}
