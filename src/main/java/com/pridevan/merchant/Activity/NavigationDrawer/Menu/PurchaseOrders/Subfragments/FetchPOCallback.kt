/*
 * Single no-argument notification that carries no data, only that loading happened.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments

interface FetchPOCallback {
    fun loaded()
}
