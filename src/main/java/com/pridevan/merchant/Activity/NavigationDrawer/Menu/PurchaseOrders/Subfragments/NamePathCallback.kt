package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments

/**
 * Delivers a file as two strings, a name and a path.
 */
interface NamePathCallback {
    fun getFile(name: String, path: String)
}
