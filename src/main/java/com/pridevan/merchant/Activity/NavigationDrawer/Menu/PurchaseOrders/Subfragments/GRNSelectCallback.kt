package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments

import com.pridevan.merchant.Endpoint.ApiModel.GRNModel

/**
 * Lets a list row report a chosen transfer order or ask for a list reload.
 */
interface GRNSelectCallback {
    fun selected(grn: GRNModel.Data.TransferOrder)
    fun refreshGRN()
}
