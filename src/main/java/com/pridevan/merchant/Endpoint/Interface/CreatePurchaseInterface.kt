/*
 * Both Response callbacks are typed to CreatePurchaseOrderResponse, so the body arrives already
 * converted; error gets a nullable Throwable that implementers must check.
 */
package com.pridevan.merchant.Endpoint.Interface

import com.pridevan.merchant.Endpoint.ApiModel.CreatePurchaseOrderResponse
import retrofit2.Response

interface CreatePurchaseInterface {
    fun success(response: Response<CreatePurchaseOrderResponse>)
    fun failed(response: Response<CreatePurchaseOrderResponse>)
    fun error(t: Throwable?)
}
