/*
 * Unlike most callbacks here, no Response reaches the implementer: success gets the unwrapped
 * Data, and failed gets only the nullable error body.
 */
package com.pridevan.merchant.Endpoint.Interface

import com.pridevan.merchant.Endpoint.Model.LocationSalesReportResponse
import okhttp3.ResponseBody

interface LocationSalesReportInterface {
    fun success(data: LocationSalesReportResponse.Data)
    fun failed(errorBody: ResponseBody?)
    fun error(t: Throwable)
}
