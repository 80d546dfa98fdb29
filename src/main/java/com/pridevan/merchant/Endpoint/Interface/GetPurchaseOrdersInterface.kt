/*
 * Uses the same model as FetchPurchaseOrderCallback, but here failed takes the Response and error
 * takes a nullable Throwable.
 */
package com.pridevan.merchant.Endpoint.Interface

import com.pridevan.merchant.Endpoint.ApiModel.PurchaseOrderModel
import retrofit2.Response

interface GetPurchaseOrdersInterface {
    fun success(response: Response<PurchaseOrderModel>)
    fun failed(response: Response<PurchaseOrderModel>)
    fun error(t: Throwable?)
}
