/*
 * Both Response callbacks carry a GRNModel body, and error takes a non-null Throwable.
 */
package com.pridevan.merchant.Endpoint.Interface

import com.pridevan.merchant.Endpoint.ApiModel.GRNModel
import retrofit2.Response

interface GRNCallback {
    fun success(response: Response<GRNModel>)
    fun failed(response: Response<GRNModel>)
    fun error(t: Throwable)
}
