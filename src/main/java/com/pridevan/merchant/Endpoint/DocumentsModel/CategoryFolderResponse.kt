/*
 * Gson-mapped model of a folder listing reply: a code and status beside a data block holding the
 * folders and paging counts. Every field is nullable and mutable, so absent JSON keys arrive as
 * null and callers must check each level.
 */
package com.pridevan.merchant.Endpoint.DocumentsModel

import com.google.gson.annotations.SerializedName

data class CategoryFolderResponse(
    @SerializedName("code")
    var code: Int?,
    @SerializedName("data")
    var data: Data?,
    @SerializedName("status")
    var status: String?
) {
    /**
     * documentFolder may be null itself and may also contain null entries.
     */
    data class Data(
        @SerializedName("documentFolder")
        var documentFolder: List<DocumentFolder?>?,
        @SerializedName("pagination")
        var pagination: Pagination?
    ) {
        data class DocumentFolder(
            @SerializedName("createdAt")
            var createdAt: String?,
            @SerializedName("id")
            var id: Int?,
            @SerializedName("name")
            var name: String?
        )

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
