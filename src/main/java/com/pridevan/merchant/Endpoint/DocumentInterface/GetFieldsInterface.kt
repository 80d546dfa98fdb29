package com.pridevan.merchant.Endpoint.DocumentInterface

import com.pridevan.merchant.Endpoint.DocumentsModel.GetFieldResponse
import retrofit2.Response

/**
 * Both methods receive the Response; its parsed body may still be null.
 */
interface GetFieldsInterface {
    fun success(response: Response<GetFieldResponse>)
    fun failed(response: Response<GetFieldResponse>)
}
