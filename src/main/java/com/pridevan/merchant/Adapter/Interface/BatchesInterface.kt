/*
 * Reports a BatchModel request as success or failed with its Retrofit response, or as error with a
 * throwable.
 */
package com.pridevan.merchant.Adapter.Interface

import com.pridevan.merchant.Model.BatchModel
import retrofit2.Response

interface BatchesInterface {
    fun success(response : Response<BatchModel>)
    fun failed(response: Response<BatchModel>)
    fun error(t :Throwable?)
}
