package com.pridevan.merchant.Endpoint

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/*
 * Base of the Retrofit callback adapters in the *Callbacks.kt files: a 2xx response goes to ok, any
 * other response to bad, and a call that never got a response to err.
 */
open class Relay<T>(
    private val ok: (Response<T>) -> Unit,
    private val bad: (Response<T>) -> Unit,
    private val err: (Throwable) -> Unit
) : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
        if (response.isSuccessful) ok(response) else bad(response)
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        err(t)
    }
}
