/*
 * Responses are typed ReportModel?, so the converted body may be null; error's Throwable is
 * nullable too.
 */
package com.pridevan.merchant.Endpoint.Interface

import com.pridevan.merchant.Endpoint.ApiModel.ReportModel
import retrofit2.Response

interface ReportInterface {
    fun success(response: Response<ReportModel?>)
    fun failed(response: Response<ReportModel?>)
    fun error(t: Throwable?)
}
