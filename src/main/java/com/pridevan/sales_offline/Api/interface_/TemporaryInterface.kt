/*
 * Callback for a call whose success yields a URL string, failure the TemporaryBody response, or a
 * nullable throwable.
 */
package com.pridevan.sales_offline.Api.interface_

import com.pridevan.merchant.Endpoint.Model.TemporaryBody
import retrofit2.Response

interface TemporaryInterface {
    fun success(url: String)

    fun failed(response: Response<TemporaryBody>)

    fun error(t:Throwable?)
}
