/*
 * Declares two callbacks, each receiving a Retrofit Response whose OkHttp body is left unparsed.
 */
package com.pridevan.merchant.Endpoint.Interface

import okhttp3.ResponseBody
import retrofit2.Response

interface InventoryInterface {
    fun success(response: Response<ResponseBody>)
    fun failed(response: Response<ResponseBody>)
}
