/*
 * Responses are typed to GRNPayment, and error's Throwable is nullable, so implementers must
 * handle null.
 */
package com.pridevan.merchant.Endpoint.Interface

import com.pridevan.merchant.Endpoint.ApiModel.GRNPayment
import retrofit2.Response

interface GRNPaymentsCallback {
    fun success(response: Response<GRNPayment>)
    fun failed(response: Response<GRNPayment>)
    fun error(t: Throwable?)
}
