package com.pridevan.merchant.Endpoint.DocumentsModel

import com.google.gson.annotations.SerializedName

/**
 * The stored link and path of a document file, as GetFilesResponse returns them.
 */
data class GetFileUrlRequest(
    @SerializedName("s3_link")
    var s3Link: String?,
    @SerializedName("s3_path")
    var s3Path: String?
)
