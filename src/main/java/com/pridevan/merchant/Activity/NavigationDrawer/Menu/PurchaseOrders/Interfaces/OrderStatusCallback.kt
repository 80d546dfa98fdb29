/*
 * Reports one chosen order status, passed as a plain string value.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Interfaces

interface OrderStatusCallback {
    fun orderStatusSelected(orderStatus: String)
}
