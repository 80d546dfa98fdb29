/*
 * success and failed take a Retrofit Response with a raw body, while error takes a non-null
 * Throwable.
 */
package com.pridevan.merchant.Endpoint.Interface

import okhttp3.ResponseBody
import retrofit2.Response

interface ApprovePurchaseInterface {
    fun success(response: Response<ResponseBody>)
    fun failed(response: Response<ResponseBody>)
    fun error(t: Throwable)
}
