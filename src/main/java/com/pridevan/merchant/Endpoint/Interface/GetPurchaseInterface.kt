/*
 * Responses come already typed as OrdersModel, and error takes a non-null Throwable.
 */
package com.pridevan.merchant.Endpoint.Interface

import com.pridevan.merchant.Endpoint.ApiModel.OrdersModel
import retrofit2.Response

interface GetPurchaseInterface {
    fun success(response: Response<OrdersModel>)
    fun failed(response: Response<OrdersModel>)
    fun error(t: Throwable)
}
