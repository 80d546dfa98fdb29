/*
 * Declares three callbacks: two receive a Retrofit Response with a raw body, and error receives
 * only a nullable message string.
 */
package com.pridevan.merchant.Endpoint.Interface

import okhttp3.ResponseBody
import retrofit2.Response

interface AdjustStockInterface {
    fun error(message: String?)
    fun success(response: Response<ResponseBody>)
    fun failed(response: Response<ResponseBody>)
}
