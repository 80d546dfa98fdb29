/*
 * Gson turns this into a request body carrying a document name, its folder id and the field
 * values, each Field keyed by merchant_document_folder_field_id.
 */
package com.pridevan.merchant.Endpoint.DocumentsModel

import com.google.gson.annotations.SerializedName

data class UpdateFieldsRequest(
    @SerializedName("fields")
    var fields: List<Field>?,
    @SerializedName("merchant_document_folder_id")
    var merchantDocumentFolderId: Int?,
    @SerializedName("name")
    var name: String?
) {
    data class Field(
        @SerializedName("merchant_document_folder_field_id")
        var merchantDocumentFolderFieldId: Int?,
        @SerializedName("value")
        var value: String?
    )
}
