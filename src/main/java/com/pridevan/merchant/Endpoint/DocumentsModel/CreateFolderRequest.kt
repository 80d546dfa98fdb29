/*
 * Gson body carrying a single name under the JSON key "name".
 */
package com.pridevan.merchant.Endpoint.DocumentsModel

import com.google.gson.annotations.SerializedName

data class CreateFolderRequest(
    @SerializedName("name")
    var name: String?
)
