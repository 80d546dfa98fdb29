/*
 * success and error get Responses typed as PurchaseOrderModel, and failed takes a non-null
 * Throwable, swapping the roles used by most callbacks here.
 */
package com.pridevan.merchant.Endpoint.Interface

import com.pridevan.merchant.Endpoint.ApiModel.PurchaseOrderModel
import retrofit2.Response

interface FetchPurchaseOrderCallback {
    fun success(response: Response<PurchaseOrderModel>)
    fun failed(t: Throwable)
    fun error(response: Response<PurchaseOrderModel>)
}
