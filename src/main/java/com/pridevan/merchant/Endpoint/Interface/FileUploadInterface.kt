/*
 * Responses arrive already converted to InvoiceFileModel, and error's Throwable is non-null, so no
 * null check is needed.
 */
package com.pridevan.merchant.Endpoint.Interface

import com.pridevan.merchant.Endpoint.ApiModel.InvoiceFileModel
import retrofit2.Response

interface FileUploadInterface {
    fun success(response: Response<InvoiceFileModel>)
    fun failed(response: Response<InvoiceFileModel>)
    fun error(t: Throwable)
}
