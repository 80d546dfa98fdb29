/*
 * Both callbacks use a nullable body type, and failed may itself receive a null Response.
 */
package com.pridevan.merchant.Endpoint.Interface

import okhttp3.ResponseBody
import retrofit2.Response

interface LoginInterface {
    fun success(response: Response<ResponseBody?>)
    fun failed(response: Response<ResponseBody?>?)
}
