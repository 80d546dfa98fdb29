/*
 * Callback that receives the discount value and type chosen in the dialog.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Dialogs

interface DiscountDialogInterface {
    fun disc(discount: Double, type: String)
}
