/*
 * Outcome callback for a SupplierModel request: success or failed with the Retrofit response, or
 * error with a throwable.
 */
package com.pridevan.merchant.Adapter.Interface

import com.pridevan.merchant.Endpoint.ApiModel.SupplierModel
import retrofit2.Response

interface SupplierInterface {
    fun success(response: Response<SupplierModel>)
    fun failed(response: Response<SupplierModel>)
    fun error(t: Throwable?)
}
