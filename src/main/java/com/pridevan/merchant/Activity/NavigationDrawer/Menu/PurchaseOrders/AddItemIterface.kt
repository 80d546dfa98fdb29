/*
 * Declares a single callback that receives one ItemModelClass item.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders

import com.pridevan.merchant.Model.ItemModelClass

interface AddItemIterface {
    fun items(item: ItemModelClass)
}
