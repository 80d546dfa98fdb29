/*
 * success and failed get the raw-body Response, while error receives no arguments at all.
 */
package com.pridevan.merchant.Endpoint.Interface

import okhttp3.ResponseBody
import retrofit2.Response

interface DiscountInterface {
    fun success(response: Response<ResponseBody>)
    fun failed(response: Response<ResponseBody>)
    fun error()
}
