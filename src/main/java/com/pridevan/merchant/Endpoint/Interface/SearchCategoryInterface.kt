/*
 * success and failed get raw-body Responses, while error receives a non-null message string
 * instead of a Throwable.
 */
package com.pridevan.merchant.Endpoint.Interface

import okhttp3.ResponseBody
import retrofit2.Response

interface SearchCategoryInterface {
    fun success(response: Response<ResponseBody>)
    fun failed(response: Response<ResponseBody>)
    fun error(message: String)
}
