package com.pridevan.merchant.Endpoint

import android.content.Context
import com.pridevan.merchant.Endpoint.ApiModel.LocationModel
import com.pridevan.merchant.Endpoint.Interface.LocationInterface
import com.pridevan.merchant.Endpoint.Interface.LoginInterface
import com.pridevan.merchant.Endpoint.Model.TemporaryBody
import com.pridevan.sales_offline.Api.interface_.TemporaryInterface
import com.pridevan.sales_offline.Api.interface_.UploadInterface
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/*
 * Retrofit callback adapters for the session calls (login, locations, device notification) and the
 * temporary-URL upload. Each hands a 2xx response to the caller's success method and any other
 * response to its failure method; a call that never got a response goes to the Throwable method
 * where the caller's interface has one.
 */

class LoginCallback(private val context: Context, private val callback: LoginInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody?>) {
        if (response.isSuccessful) {
            // The session key comes back as the Authorization header; every later call reads it
            // from "key" and sends it. The body is left unread for the caller to parse.
            context.getSharedPreferences("key", Context.MODE_PRIVATE).edit()
                .putString("key", response.headers()["Authorization"]).apply()
            callback.success(response)
        } else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.failed(null)
    }
}

class LocationCallback(private val callback: LocationInterface) : Callback<LocationModel> {
    override fun onResponse(call: Call<LocationModel>, response: Response<LocationModel>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<LocationModel>, t: Throwable) {
        callback.error(t)
    }
}

class LocationNamesCallback(private val callback: LocationInterface) : Callback<LocationModel> {
    override fun onResponse(call: Call<LocationModel>, response: Response<LocationModel>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<LocationModel>, t: Throwable) {
        callback.error(t)
    }
}

class NotificationCallback : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        response.body()?.close()
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        t.printStackTrace()
    }
}

class GetUrlCallback(private val callback: TemporaryInterface) : Callback<TemporaryBody> {
    override fun onResponse(call: Call<TemporaryBody>, response: Response<TemporaryBody>) {
        val url = response.body()?.data?.url
        if (response.isSuccessful && url != null) callback.success(url) else callback.failed(response)
    }

    override fun onFailure(call: Call<TemporaryBody>, t: Throwable) {
        callback.error(t)
    }
}

class UploadFileUrlCallback(private val callback: UploadInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.error(t)
    }
}
