package com.pridevan.merchant.Endpoint.DocumentInterface

import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Both methods take the raw Response.
 */
interface UploadSelectedFileInterface {
    fun success(response: Response<ResponseBody>)
    fun failed(response: Response<ResponseBody>)
}
