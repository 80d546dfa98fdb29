/*
 * Declares two callbacks, each receiving a list position and an ItemModelClass.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Dialogs

import com.pridevan.merchant.Model.ItemModelClass

interface ItemSelectCallback {
    fun item(position: Int, item: ItemModelClass)
    fun delete(position: Int, item: ItemModelClass)
}
