/*
 * Declares two callbacks, each handed a Retrofit Response whose OkHttp body is left unparsed for
 * the implementer.
 */
package com.pridevan.merchant.Endpoint.Interface

import okhttp3.ResponseBody
import retrofit2.Response

interface AddItemInterface {
    fun success(response: Response<ResponseBody>)
    fun failed(response: Response<ResponseBody>)

}
