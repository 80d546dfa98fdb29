/*
 * Declared identically to GRNCallback: Responses typed to GRNModel, plus a non-null Throwable for
 * error.
 */
package com.pridevan.merchant.Endpoint.Interface

import com.pridevan.merchant.Endpoint.ApiModel.GRNModel
import retrofit2.Response

interface GRNDetailsCallback {
    fun success(response: Response<GRNModel>)
    fun failed(response: Response<GRNModel>)
    fun error(t: Throwable)
}
