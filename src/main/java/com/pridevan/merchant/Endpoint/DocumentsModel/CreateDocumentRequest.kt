/*
 * Gson-serialized request body naming a document, its folder id, and a list of field entries.
 */
package com.pridevan.merchant.Endpoint.DocumentsModel

import com.google.gson.annotations.SerializedName

data class CreateDocumentRequest(
    @SerializedName("fields")
    var fields: List<Field?>?,
    @SerializedName("merchant_document_folder_id")
    var merchantDocumentFolderId: Int?,
    @SerializedName("name")
    var name: String?
) {
    /**
     * Each entry pairs a folder field id with its string value.
     */
    data class Field(
        @SerializedName("merchant_document_folder_field_id")
        var merchantDocumentFolderFieldId: Int?,
        @SerializedName("value")
        var value: String?
    )
}
