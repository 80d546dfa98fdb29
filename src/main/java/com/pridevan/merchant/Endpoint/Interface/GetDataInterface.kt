/*
 * error receives the raw-body Response and failed a nullable Throwable, matching the shape of
 * UpdateDataInterface.
 */
package com.pridevan.merchant.Endpoint.Interface

import okhttp3.ResponseBody
import retrofit2.Response

interface GetDataInterface {
    fun success(response: Response<ResponseBody>)
    fun error(response: Response<ResponseBody>)
    fun failed(t: Throwable?)
}
