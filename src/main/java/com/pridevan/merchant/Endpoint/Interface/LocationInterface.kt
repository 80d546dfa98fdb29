/*
 * Responses are already typed to LocationModel, and error's Throwable is declared non-null.
 */
package com.pridevan.merchant.Endpoint.Interface

import com.pridevan.merchant.Endpoint.ApiModel.LocationModel
import retrofit2.Response

interface LocationInterface {
    fun success(response: Response<LocationModel>)
    fun failed(response: Response<LocationModel>)
    fun error(t: Throwable)
}
