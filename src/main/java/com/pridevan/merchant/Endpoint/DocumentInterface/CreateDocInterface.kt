package com.pridevan.merchant.Endpoint.DocumentInterface

import okhttp3.ResponseBody
import retrofit2.Response

/**
 * A ResponseBody can be read only once.
 */
interface CreateDocInterface {
    fun success(response: Response<ResponseBody>)
    fun failed(response: Response<ResponseBody>)
}
