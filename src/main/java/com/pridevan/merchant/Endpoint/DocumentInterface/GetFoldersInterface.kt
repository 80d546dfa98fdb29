/*
 * Two-method callback contract that hands its implementer a Retrofit Response typed to
 * CategoryFolderResponse, on success or failure.
 */
package com.pridevan.merchant.Endpoint.DocumentInterface

import com.pridevan.merchant.Endpoint.DocumentsModel.CategoryFolderResponse
import retrofit2.Response

/**
 * The body is parsed as CategoryFolderResponse.
 */
interface GetFoldersInterface {
    fun success(response: Response<CategoryFolderResponse>)
    fun failed(response: Response<CategoryFolderResponse>)
}
