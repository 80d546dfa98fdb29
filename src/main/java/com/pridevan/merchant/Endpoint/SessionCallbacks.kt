package com.pridevan.merchant.Endpoint

import android.content.Context
import com.pridevan.merchant.Endpoint.ApiModel.LocationModel
import com.pridevan.merchant.Endpoint.Interface.LocationInterface
import com.pridevan.merchant.Endpoint.Interface.LoginInterface
import com.pridevan.merchant.Endpoint.Model.TemporaryBody
import com.pridevan.sales_offline.Api.interface_.TemporaryInterface
import com.pridevan.sales_offline.Api.interface_.UploadInterface
import okhttp3.ResponseBody

/*
 * Retrofit callback adapters (see Relay) for the session calls (login, locations, device
 * notification) and the temporary-URL upload.
 */

// The session key comes back as the Authorization header; every later call reads it from "key" and
// sends it. The body is left unread for the caller to parse.
class LoginCallback(context: Context, c: LoginInterface) : Relay<ResponseBody?>({
    context.getSharedPreferences("key", Context.MODE_PRIVATE).edit().putString("key", it.headers()["Authorization"]).apply()
    c.success(it)
}, { c.failed(it) }, { c.failed(null) })

class LocationCallback(c: LocationInterface) : Relay<LocationModel>({ c.success(it) }, { c.failed(it) }, { c.error(it) })

class LocationNamesCallback(c: LocationInterface) : Relay<LocationModel>({ c.success(it) }, { c.failed(it) }, { c.error(it) })

class NotificationCallback : Relay<ResponseBody>({ it.body()?.close() }, { it.body()?.close() }, Throwable::printStackTrace)

class GetUrlCallback(c: TemporaryInterface) : Relay<TemporaryBody>({
    val url = it.body()?.data?.url
    if (url != null) c.success(url) else c.failed(it)
}, { c.failed(it) }, { c.error(it) })

class UploadFileUrlCallback(c: UploadInterface) : Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, { c.error(it) })
