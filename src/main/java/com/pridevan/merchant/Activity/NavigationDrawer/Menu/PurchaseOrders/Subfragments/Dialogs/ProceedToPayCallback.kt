/*
 * Single-method callback carrying an edited, possibly null quantity for an item id.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.Dialogs

interface ProceedToPayCallback{
    fun editQty(itemId:Long,qty:Double?)
}
