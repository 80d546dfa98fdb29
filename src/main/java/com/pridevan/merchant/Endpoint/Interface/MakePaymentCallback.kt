/*
 * success and failed take the raw-body Response, and error takes a non-null Throwable.
 */
package com.pridevan.merchant.Endpoint.Interface

import okhttp3.ResponseBody
import retrofit2.Response

interface MakePaymentCallback {
    fun success(response: Response<ResponseBody>)
    fun failed(response: Response<ResponseBody>)
    fun error(t: Throwable)
}
