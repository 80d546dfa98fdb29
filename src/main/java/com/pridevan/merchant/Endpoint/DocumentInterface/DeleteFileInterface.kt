/*
 * Success and failure callbacks taking a nullable raw-body Retrofit Response.
 */
package com.pridevan.merchant.Endpoint.DocumentInterface

import okhttp3.ResponseBody
import retrofit2.Response

interface DeleteFileInterface {

    fun success(response: Response<ResponseBody>?)
    fun failed(response: Response<ResponseBody>?)
}
