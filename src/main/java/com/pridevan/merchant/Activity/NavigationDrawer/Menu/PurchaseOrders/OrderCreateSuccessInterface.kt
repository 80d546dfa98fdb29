/*
 * Callbacks reporting the outcome of creating or placing a purchase order.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders

interface OrderCreateSuccessInterface {


    fun success()
    
    fun failed()
    
    fun orderPlaced()

}
