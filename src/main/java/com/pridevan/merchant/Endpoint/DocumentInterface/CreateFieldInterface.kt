package com.pridevan.merchant.Endpoint.DocumentInterface

import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Both callbacks receive the raw Response; its body can be read only once.
 */
interface CreateFieldInterface {
    fun success(response: Response<ResponseBody>)
    fun failed(response: Response<ResponseBody>)
}
