/*
 * Both Response callbacks arrive already converted to BatchReportModel, and error's Throwable may
 * be null, so implementers must check it.
 */
package com.pridevan.merchant.Endpoint.Interface

import com.pridevan.merchant.Endpoint.ApiModel.BatchReportModel
import retrofit2.Response

interface BatchReportInterface {
    fun success(response: Response<BatchReportModel>)
    fun failed(response: Response<BatchReportModel>)
    fun error(t: Throwable?)
}
