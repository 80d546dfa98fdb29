/*
 * Outcome callback for an InventoryItemsModel request: success and failed get a Retrofit response
 * whose body may be null, and error gets a throwable.
 */
package com.pridevan.merchant.Adapter.Interface

import com.pridevan.merchant.Endpoint.ApiModel.InventoryItemsModel
import retrofit2.Response

interface InventoryItemsInterface {
    fun success(response: Response<InventoryItemsModel?>)
    fun failed(response: Response<InventoryItemsModel?>)
    fun error(t: Throwable?)
}
