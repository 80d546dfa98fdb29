/*
 * Receives each line recalculated by discountCalculation, with its list index.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders

import com.pridevan.merchant.Model.ItemModelClass

interface OrderLevelDiscountInterface {

    fun calculation(position :Int,item: ItemModelClass)
}
