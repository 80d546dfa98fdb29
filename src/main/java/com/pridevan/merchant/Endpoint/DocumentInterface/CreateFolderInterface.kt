/*
 * Two-method callback contract that hands its implementer a Retrofit Response typed to
 * CreateFolderResponse, split into success and failure.
 */
package com.pridevan.merchant.Endpoint.DocumentInterface

import com.pridevan.merchant.Endpoint.DocumentsModel.CreateFolderResponse
import retrofit2.Response

/**
 * The body arrives parsed as CreateFolderResponse.
 */
interface CreateFolderInterface {
    fun success(response: Response<CreateFolderResponse>)
    /**
     * An unsuccessful Retrofit Response has a null body(); its content is in errorBody().
     */
    fun failed(response: Response<CreateFolderResponse>)
}
