/*
 * Callback for a raw-body call: success and failed both receive the response, error a nullable
 * throwable.
 */
package com.pridevan.sales_offline.Api.interface_

import okhttp3.ResponseBody
import retrofit2.Response

interface UploadInterface {

    fun success(response: Response<ResponseBody>)

    fun failed(response: Response<ResponseBody>)

    fun error(t: Throwable?)
}
