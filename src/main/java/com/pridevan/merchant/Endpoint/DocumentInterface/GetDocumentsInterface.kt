/*
 * Two-method callback contract delivering a Retrofit Response parsed as GetDocumentsResponse, with
 * separate success and failure paths for the implementer.
 */
package com.pridevan.merchant.Endpoint.DocumentInterface

import com.pridevan.merchant.Endpoint.DocumentsModel.GetDocumentsResponse
import retrofit2.Response

/**
 * Callbacks receive a parsed GetDocumentsResponse.
 */
interface GetDocumentsInterface {
    fun success(response: Response<GetDocumentsResponse>)
    fun failed(response: Response<GetDocumentsResponse>)
}
