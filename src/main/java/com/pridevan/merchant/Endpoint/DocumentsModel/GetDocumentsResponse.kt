/*
 * Holds the Gson model of a paged documents reply, in which a code and a status string wrap a Data
 * payload. Data carries a list of documents and a pagination block. Each document has its folder
 * id, filled-in form fields and uploaded files, and each file points to a storage location. Every
 * property is a nullable var, so callers have to null-check each level.
 */
package com.pridevan.merchant.Endpoint.DocumentsModel

import com.google.gson.annotations.SerializedName

data class GetDocumentsResponse(
    @SerializedName("code") var code: Int?,
    @SerializedName("data") var data: Data?,
    @SerializedName("status") var status: String?
) {
    data class Data(
        @SerializedName("document") var document: List<Document>?,
        @SerializedName("pagination") var pagination: Pagination?
    ) {
        /**
         * Page counters are copied straight from the JSON, and nothing here computes them or
         * checks that they agree.
         */
        data class Pagination(
            @SerializedName("currentPage") var currentPage: Int?,
            @SerializedName("lastPage") var lastPage: Int?,
            @SerializedName("perPage") var perPage: Int?,
            @SerializedName("total") var total: Int?
        )

        data class Document(
            @SerializedName("createdAt") var createdAt: String?,
            @SerializedName("fields") var fields: List<Field>?,
            @SerializedName("files") var files: List<File>?,
            @SerializedName("id") var id: Int?,
            @SerializedName("merchantDocumentFolderId") var merchantDocumentFolderId: Int?,
            @SerializedName("name") var name: String?
        ) {
            /**
             * The value is always a String whatever fieldType says, so any conversion is left to
             * the reader of the field.
             */
            data class Field(
                @SerializedName("fieldName") var fieldName: String?,
                @SerializedName("fieldType") var fieldType: String?,
                @SerializedName("merchantDocumentFolderFieldId") var merchantDocumentFolderFieldId: Int?,
                @SerializedName("value") var value: String?
            )

            data class File(
                @SerializedName("createdAt") var createdAt: String?,
                @SerializedName("file") var file: FileLocation?,
                @SerializedName("id") var id: Int?,
                @SerializedName("merchantDocumentId") var merchantDocumentId: Int?,
                @SerializedName("mimeType") var mimeType: String?
            ) {
                data class FileLocation(
                    @SerializedName("s3_link") var s3Link: String?,
                    @SerializedName("s3_path") var s3Path: String?
                ) {
                    /**
                     * This replaces the data-class default, which would start with
                     * "FileLocation(". For example, FileLocation("a", "b") prints "File(s3Link=a,
                     * s3Path=b)".
                     */
                    override fun toString(): String = "File(s3Link=$s3Link, s3Path=$s3Path)"
                }
            }
        }
    }
}
