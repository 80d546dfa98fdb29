package com.pridevan.merchant.Endpoint.DocumentsModel

import com.google.gson.annotations.SerializedName

/**
 * Body of a folder field create or edit. Request keys are snake_case; value is kept by the server
 * as sent and comes back unchanged in GetFieldResponse.
 */
data class CreateFieldRequest(
    @SerializedName("is_active")
    var isActive: Int?,
    @SerializedName("merchant_document_folder_id")
    var merchantDocumentFolderId: Int?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("type")
    var type: String?,
    @SerializedName("value")
    var value: Value?
) {
    data class Value(
        @SerializedName("is_required")
        var isRequired: Boolean?,
        @SerializedName("options")
        var options: List<String>?
    )
}
