/*
 * Success and failure callbacks receiving a nullable Retrofit Response parsed as GetFilesResponse.
 */
package com.pridevan.merchant.Endpoint.DocumentInterface

import com.pridevan.merchant.Endpoint.DocumentsModel.GetFilesResponse
import retrofit2.Response

interface GetFilesInterface {
    fun success(response: Response<GetFilesResponse>?)
    fun failed(response: Response<GetFilesResponse>?)
}
