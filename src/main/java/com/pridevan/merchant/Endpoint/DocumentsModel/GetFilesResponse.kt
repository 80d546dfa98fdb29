/*
 * Gson maps a paged list of document files into these nested types: an envelope with code and
 * status wraps Data, which pairs the DocumentFile entries with a Pagination block. Every property
 * is a nullable var, so keys missing from the JSON come back as null.
 */
package com.pridevan.merchant.Endpoint.DocumentsModel

import com.google.gson.annotations.SerializedName

data class GetFilesResponse(
    @SerializedName("code")
    var code: Int?,
    @SerializedName("data")
    var data: Data?,
    @SerializedName("status")
    var status: String?
) {
    data class Data(
        @SerializedName("documentFile")
        var documentFile: List<DocumentFile>?,
        @SerializedName("pagination")
        var pagination: Pagination?
    ) {
        data class DocumentFile(
            @SerializedName("createdAt")
            var createdAt: String?,
            @SerializedName("file")
            var `file`: File?,
            @SerializedName("id")
            var id: Int?,
            @SerializedName("merchantDocumentId")
            var merchantDocumentId: Int?,
            @SerializedName("mimeType")
            var mimeType: String?
        ) {
            /**
             * The SerializedName annotations bind the snake_case keys s3_link and s3_path to
             * camelCase properties, while the other classes in this response use keys that match
             * their property names.
             */
            data class File(
                @SerializedName("s3_link")
                var s3Link: String?,
                @SerializedName("s3_path")
                var s3Path: String?
            )
        }

        data class Pagination(
            @SerializedName("currentPage")
            var currentPage: Int?,
            @SerializedName("lastPage")
            var lastPage: Int?,
            @SerializedName("perPage")
            var perPage: Int?,
            @SerializedName("total")
            var total: Int?
        )
    }
}
