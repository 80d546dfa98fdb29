package com.pridevan.merchant.Endpoint.DocumentInterface

import com.pridevan.merchant.Endpoint.DocumentsModel.CreateFolderResponse
import retrofit2.Response

/**
 * The body arrives parsed as CreateFolderResponse; either callback may still receive null.
 */
interface CreateFolderInterface {
    fun success(response: Response<CreateFolderResponse>?)
    fun failed(response: Response<CreateFolderResponse>?)
}
