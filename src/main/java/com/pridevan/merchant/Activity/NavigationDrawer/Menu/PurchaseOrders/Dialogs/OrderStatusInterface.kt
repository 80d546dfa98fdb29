/*
 * Single confirmation callback used by the message dialogs.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Dialogs

interface OrderStatusInterface {
    fun success()
}
