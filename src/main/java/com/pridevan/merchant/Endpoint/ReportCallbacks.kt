/*
 * Adapters that turn each report call's Retrofit outcome into calls on a screen's listener
 * interface, through Relay. A 2xx reply goes to success, any other reply to failed, and a call
 * with no reply to error. Most adapters hand over the whole Response, so the listener reads the
 * body itself. GetLocationSalesReportCallback is the one adapter that unwraps the reply before
 * passing it on.
 */
package com.pridevan.merchant.Endpoint

import com.pridevan.merchant.Endpoint.ApiModel.ReportModel
import com.pridevan.merchant.Endpoint.Interface.LocationSalesReportInterface
import com.pridevan.merchant.Endpoint.Interface.MerchantCustomerInterface
import com.pridevan.merchant.Endpoint.Interface.RefundReportInterface
import com.pridevan.merchant.Endpoint.Interface.ReportInterface
import com.pridevan.merchant.Endpoint.Interface.SalesReportInterface
import com.pridevan.merchant.Endpoint.Interface.TaxReportInterface
import com.pridevan.merchant.Endpoint.Interface.TopItemInterface
import com.pridevan.merchant.Endpoint.Model.LocationSalesReportResponse
import okhttp3.ResponseBody

/*
 * Retrofit callback adapters (see Relay) for the dashboard and location reports: success, failed,
 * error.
 */

class GetReportDetailsCallback(c: ReportInterface) : Relay<ReportModel?>({ c.success(it) }, { c.failed(it) }, { c.error(it) })

/**
 * The body stays a raw ResponseBody, so the listener parses it itself and should close it once it
 * is read.
 */
class GetSalesReportCallback(c: SalesReportInterface) : Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, { c.error(it) })

class GetMerchantCustomerCallback(c: MerchantCustomerInterface) : Relay<ResponseBody?>({ c.success(it) }, { c.failed(it) }, { c.error(it) })

class GetRefundReportCallback(c: RefundReportInterface) : Relay<ResponseBody?>({ c.success(it) }, { c.failed(it) }, { c.error(it) })

class GetTaxReportCallback(c: TaxReportInterface) : Relay<ResponseBody?>({ c.success(it) }, { c.failed(it) }, { c.error(it) })

class GetTopItemCallback(c: TopItemInterface) : Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, { c.error(it) })

/**
 * It takes a TopItemInterface, so sales trend results arrive through the same success, failed and
 * error methods as the top item results.
 */
class GetSaleTrendCallback(c: TopItemInterface) : Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, { c.error(it) })

/**
 * On success only the parsed body's data is passed on, so a 2xx reply must carry a body, because
 * !! throws on null. On failure only the error body is passed on.
 */
class GetLocationSalesReportCallback(c: LocationSalesReportInterface) :
    Relay<LocationSalesReportResponse>({ c.success(it.body()!!.data) }, { c.failed(it.errorBody()) }, { c.error(it) })
