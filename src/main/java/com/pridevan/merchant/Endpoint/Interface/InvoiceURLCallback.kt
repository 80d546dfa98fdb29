/*
 * Responses carry an InvoiceURLModel body, and error's Throwable is nullable, so implementers must
 * guard against null.
 */
package com.pridevan.merchant.Endpoint.Interface

import com.pridevan.merchant.Endpoint.ApiModel.InvoiceURLModel
import retrofit2.Response

interface InvoiceURLCallback {
    fun success(response: Response<InvoiceURLModel>)
    fun failed(response: Response<InvoiceURLModel>)
    fun error(t: Throwable?)
}
