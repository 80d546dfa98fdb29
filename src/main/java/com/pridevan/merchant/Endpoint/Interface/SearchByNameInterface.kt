/*
 * Responses arrive already converted to ItemsModel, while error takes no arguments.
 */
package com.pridevan.merchant.Endpoint.Interface

import com.pridevan.merchant.Endpoint.ApiModel.ItemsModel
import retrofit2.Response

interface SearchByNameInterface {
    fun success(response: Response<ItemsModel>)
    fun failed(response: Response<ItemsModel>)
    fun error()
}
