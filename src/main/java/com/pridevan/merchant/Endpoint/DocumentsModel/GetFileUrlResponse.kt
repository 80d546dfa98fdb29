/*
 * Gson model for a JSON body holding one "url" string.
 */
package com.pridevan.merchant.Endpoint.DocumentsModel

import com.google.gson.annotations.SerializedName

data class GetFileUrlResponse(
    @SerializedName("url")
    var url: String?
)
