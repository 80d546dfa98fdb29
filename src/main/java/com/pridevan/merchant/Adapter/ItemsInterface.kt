/*
 * Callback that receives a chosen inventory item.
 */
package com.pridevan.merchant.Adapter

import com.pridevan.merchant.Endpoint.ApiModel.InventoryItemsModel

interface ItemsInterface {
    fun selected(item: InventoryItemsModel.Data.Inventory)
}
