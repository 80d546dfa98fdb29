package com.pridevan.merchant.Endpoint.DocumentInterface

import com.pridevan.merchant.Endpoint.DocumentsModel.GetFieldResponse
import retrofit2.Response

/**
 * Both methods accept null, so check the Response before reading its parsed body.
 */
interface GetFieldsInterface {
    fun success(response: Response<GetFieldResponse>?)
    fun failed(response: Response<GetFieldResponse>?)
}
