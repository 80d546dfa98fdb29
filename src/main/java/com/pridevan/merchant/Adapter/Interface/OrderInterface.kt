/*
 * Callback receiving the selected purchase order model.
 */
package com.pridevan.merchant.Adapter.Interface

import com.pridevan.merchant.Endpoint.ApiModel.OrdersModel

interface OrderInterface {
    fun selected(po : OrdersModel.Data.PurchaseOrder)
}
