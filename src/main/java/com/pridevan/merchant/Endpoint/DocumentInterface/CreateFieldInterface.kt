package com.pridevan.merchant.Endpoint.DocumentInterface

import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Either callback may get null, so implementations must check before reading the body.
 */
interface CreateFieldInterface {
    fun success(response: Response<ResponseBody>?)
    fun failed(response: Response<ResponseBody>?)
}
