/*
 * Callbacks for a TaxModel request: success and failed get the Retrofit Response, and error gets
 * nothing.
 */
package com.pridevan.merchant.Interface

import com.pridevan.merchant.Endpoint.ApiModel.TaxModel
import retrofit2.Response

interface TaxInterface {
    fun success(response: Response<TaxModel>)
    fun failed(response: Response<TaxModel>)
    fun error()
}
