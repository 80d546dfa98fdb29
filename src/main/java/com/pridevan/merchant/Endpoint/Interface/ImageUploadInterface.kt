/*
 * success and failed get the raw-body Response, and error's Throwable may be null.
 */
package com.pridevan.merchant.Endpoint.Interface

import okhttp3.ResponseBody
import retrofit2.Response

interface ImageUploadInterface {
    fun success(response: Response<ResponseBody>)
    fun failed(response: Response<ResponseBody>)
    fun error(t: Throwable?)
}
