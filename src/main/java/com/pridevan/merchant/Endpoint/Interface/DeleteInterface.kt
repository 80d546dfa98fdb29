/*
 * Declares two callbacks, both given a Retrofit Response with an unparsed body; no callback takes
 * a Throwable.
 */
package com.pridevan.merchant.Endpoint.Interface

import okhttp3.ResponseBody
import retrofit2.Response

interface DeleteInterface {
    fun success(response: Response<ResponseBody>)
    fun failed(response: Response<ResponseBody>)
}
