/*
 * Declares error before success; both take a raw-body Response, and no callback takes a Throwable.
 */
package com.pridevan.merchant.Endpoint.Interface

import okhttp3.ResponseBody
import retrofit2.Response

interface VariationInterface {
    fun error(response: Response<ResponseBody>)
    fun success(response: Response<ResponseBody>)
}
