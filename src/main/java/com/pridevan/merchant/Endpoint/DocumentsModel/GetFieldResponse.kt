/*
 * Gson model of a paged list of folder fields: data carries the entries under
 * "documentFolderField" and the page numbers under "pagination". These outer keys are camelCase,
 * while the keys of Value are snake_case, so each SerializedName must match its JSON key exactly.
 */
package com.pridevan.merchant.Endpoint.DocumentsModel

import com.google.gson.annotations.SerializedName

/**
 * Null when the JSON has no "data" object, since Gson leaves absent keys unset.
 */
data class GetFieldResponse(
    @SerializedName("data")
    var data: Data?
) {
    data class Data(
        @SerializedName("documentFolderField")
        var documentFolderField: List<DocumentFolderField>?,
        @SerializedName("pagination")
        var pagination: Pagination?
    ) {
        data class DocumentFolderField(
            @SerializedName("id")
            var id: Int?,
            @SerializedName("name")
            var name: String?,
            @SerializedName("type")
            var type: String?,
            @SerializedName("value")
            var value: Value?
        ) {
            /**
             * Stored as CreateFieldRequest.Value sent it, so these keys are snake_case.
             */
            data class Value(
                @SerializedName("is_required")
                var isRequired: Boolean?,
                @SerializedName("options")
                var options: List<String>?
            )
        }

        /**
         * Neither page number is checked here, so a reader must handle null.
         */
        data class Pagination(
            @SerializedName("currentPage")
            var currentPage: Int?,
            @SerializedName("lastPage")
            var lastPage: Int?
        )
    }
}
