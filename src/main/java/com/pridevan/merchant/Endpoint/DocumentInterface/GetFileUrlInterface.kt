/*
 * Two-method callback contract passing a Retrofit Response typed to GetFileUrlResponse to its
 * implementer on success or failure.
 */
package com.pridevan.merchant.Endpoint.DocumentInterface

import com.pridevan.merchant.Endpoint.DocumentsModel.GetFileUrlResponse
import retrofit2.Response

/**
 * Both callbacks take Response<GetFileUrlResponse>.
 */
interface GetFileUrlInterface {
    fun success(response: Response<GetFileUrlResponse>)
    fun failed(response: Response<GetFileUrlResponse>)
}
