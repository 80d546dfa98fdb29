/*
 * Has the same shape as CreateInterface: error takes the raw-body Response, and failed takes a
 * nullable Throwable.
 */
package com.pridevan.merchant.Endpoint.Interface

import okhttp3.ResponseBody
import retrofit2.Response

interface DeleteDataInterface {
    fun success(response: Response<ResponseBody>)
    fun error(response: Response<ResponseBody>)
    fun failed(t: Throwable?)
}
