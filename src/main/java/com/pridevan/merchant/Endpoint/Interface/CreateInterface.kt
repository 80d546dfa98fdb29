/*
 * Here error takes the raw-body Response and failed takes a nullable Throwable, the reverse of the
 * roles in most callbacks here.
 */
package com.pridevan.merchant.Endpoint.Interface

import okhttp3.ResponseBody
import retrofit2.Response

interface CreateInterface {
    fun success(response: Response<ResponseBody>)
    fun error(response: Response<ResponseBody>)
    fun failed(t: Throwable?)
}
