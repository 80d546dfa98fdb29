/*
 * Only categories receives data, as a raw-body Response; failed and error take no arguments, so no
 * detail reaches them.
 */
package com.pridevan.merchant.Endpoint.Interface

import okhttp3.ResponseBody
import retrofit2.Response

interface CategoryInterface {
    fun categories(response: Response<ResponseBody>)
    fun failed()
    fun error()
}
