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
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/*
 * Retrofit callback adapters for the dashboard and location reports. A 2xx response goes to
 * success, any other response to failed, and a call that never got a response to error.
 */

class GetReportDetailsCallback(private val callback: ReportInterface) : Callback<ReportModel> {
    override fun onResponse(call: Call<ReportModel>, response: Response<ReportModel?>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ReportModel>, t: Throwable) {
        callback.error(t)
    }
}

class GetSalesReportCallback(private val callback: SalesReportInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.error(t)
    }
}

class GetMerchantCustomerCallback(private val callback: MerchantCustomerInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody?>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.error(t)
    }
}

class GetRefundReportCallback(private val callback: RefundReportInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody?>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.error(t)
    }
}

class GetTaxReportCallback(private val callback: TaxReportInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody?>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.error(t)
    }
}

class GetTopItemCallback(private val callback: TopItemInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.error(t)
    }
}

class GetSaleTrendCallback(private val callback: TopItemInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.error(t)
    }
}

class GetLocationSalesReportCallback(private val callback: LocationSalesReportInterface) : Callback<LocationSalesReportResponse> {
    override fun onResponse(call: Call<LocationSalesReportResponse>, response: Response<LocationSalesReportResponse>) {
        if (response.isSuccessful) callback.success(response.body()!!.data) else callback.failed(response.errorBody())
    }

    override fun onFailure(call: Call<LocationSalesReportResponse>, t: Throwable) {
        callback.error(t)
    }
}
