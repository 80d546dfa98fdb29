/*
 * Success and failure callbacks taking a nullable raw-body Response whose body reads once.
 */
package com.pridevan.merchant.Endpoint.DocumentInterface

import okhttp3.ResponseBody
import retrofit2.Response

interface RefundRequstInterface {

    fun success(response: Response<ResponseBody>?)
    fun failed(response: Response<ResponseBody>?)
}
