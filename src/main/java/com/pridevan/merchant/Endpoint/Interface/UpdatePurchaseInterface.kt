/*
 * success and failed take the raw-body Response, and error's Throwable may be null.
 */
package com.pridevan.merchant.Endpoint.Interface

import okhttp3.ResponseBody
import retrofit2.Response

interface UpdatePurchaseInterface {
    fun success(response: Response<ResponseBody>)
    fun failed(response: Response<ResponseBody>)
    fun error(t: Throwable?)
}
