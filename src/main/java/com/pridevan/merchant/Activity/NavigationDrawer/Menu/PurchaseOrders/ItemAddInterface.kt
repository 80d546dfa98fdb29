/*
 * Declares callbacks for editing or deleting an item at a list position, plus a no-argument
 * success notice.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders

import com.pridevan.merchant.Model.ItemModelClass

interface ItemAddInterface {
    fun edit(data: ItemModelClass, position: Int)
    fun delete(data: ItemModelClass, position: Int)
    fun success()
}
