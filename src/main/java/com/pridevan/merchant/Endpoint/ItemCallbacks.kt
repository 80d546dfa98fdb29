package com.pridevan.merchant.Endpoint

import com.pridevan.merchant.Adapter.Interface.BatchesInterface
import com.pridevan.merchant.Endpoint.ApiModel.BatchReportModel
import com.pridevan.merchant.Endpoint.ApiModel.ItemsModel
import com.pridevan.merchant.Endpoint.ApiModel.TaxModel
import com.pridevan.merchant.Endpoint.Interface.AddItemInterface
import com.pridevan.merchant.Endpoint.Interface.AdjustStockInterface
import com.pridevan.merchant.Endpoint.Interface.BatchReportInterface
import com.pridevan.merchant.Endpoint.Interface.CategoryInterface
import com.pridevan.merchant.Endpoint.Interface.CreateInterface
import com.pridevan.merchant.Endpoint.Interface.DeleteDataInterface
import com.pridevan.merchant.Endpoint.Interface.DeleteInterface
import com.pridevan.merchant.Endpoint.Interface.DiscountInterface
import com.pridevan.merchant.Endpoint.Interface.GetDataInterface
import com.pridevan.merchant.Endpoint.Interface.GetInventoryInterface
import com.pridevan.merchant.Endpoint.Interface.GetVariationInterface
import com.pridevan.merchant.Endpoint.Interface.ImageUploadInterface
import com.pridevan.merchant.Endpoint.Interface.InventoryInterface
import com.pridevan.merchant.Endpoint.Interface.SearchByIdInterface
import com.pridevan.merchant.Endpoint.Interface.SearchByNameInterface
import com.pridevan.merchant.Endpoint.Interface.UpdateDataInterface
import com.pridevan.merchant.Endpoint.Interface.UpdateInventoryInterface
import com.pridevan.merchant.Endpoint.Interface.UpdateItemInterface
import com.pridevan.merchant.Endpoint.Interface.UpdateVariationInterface
import com.pridevan.merchant.Endpoint.Interface.VariationInterface
import com.pridevan.merchant.Interface.TaxInterface
import com.pridevan.merchant.Model.BatchModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/*
 * Retrofit callback adapters for items, variations, inventory, categories, discounts, taxes and
 * batches. A 2xx response goes to success, any other response to the method the caller's interface
 * names for it, and a call that never got a response to its Throwable (or no-argument) method.
 */

class SearchByNameCallback(private val callback: SearchByNameInterface) : Callback<ItemsModel> {
    override fun onResponse(call: Call<ItemsModel>, response: Response<ItemsModel>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ItemsModel>, t: Throwable) {
        callback.error()
    }
}

class GetMerchantCategoriesCallback(private val callback: CategoryInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.categories(response) else callback.failed()
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.error()
    }
}

class AddMerchantItemCallback(private val callback: AddItemInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        t.printStackTrace()
    }
}

class UpdateMerchantItemCallback(private val callback: UpdateItemInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        t.printStackTrace()
    }
}

class CreateVariationCallback(private val callback: VariationInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.error(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        t.printStackTrace()
    }
}

class UpdateVariationCallback(private val callback: UpdateVariationInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        t.printStackTrace()
    }
}

class GetTaxesCallback(private val callback: TaxInterface) : Callback<TaxModel> {
    override fun onResponse(call: Call<TaxModel>, response: Response<TaxModel>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<TaxModel>, t: Throwable) {
        callback.error()
    }
}

class GetDiscountCallback(private val callback: DiscountInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.error()
    }
}

class CreateInventoryCallback(private val callback: InventoryInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        t.printStackTrace()
    }
}

class GetItemCallback(private val callback: SearchByIdInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        t.printStackTrace()
    }
}

class GetVariationCallback(private val callback: GetVariationInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        t.printStackTrace()
    }
}

class SearchByBarcodeCallback(private val callback: GetVariationInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        t.printStackTrace()
    }
}

class GetInventoryCallback(private val callback: GetInventoryInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        t.printStackTrace()
    }
}

class UpdateInventoryCallback(private val callback: UpdateInventoryInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        t.printStackTrace()
    }
}

class DeleteVariationCallback(private val callback: DeleteInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        t.printStackTrace()
    }
}

class DeleteItemCallback(private val callback: DeleteInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        t.printStackTrace()
    }
}

class UploadImageCallback(private val callback: ImageUploadInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.error(t)
    }
}

class AdjustStockCallback(private val callback: AdjustStockInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.error(t.message)
    }
}

class CreateCategoryCallback(private val callback: CreateInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.error(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.failed(t)
    }
}

class CreateDiscountCallback(private val callback: CreateInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.error(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.failed(t)
    }
}

class CreateTaxCallback(private val callback: CreateInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.error(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.failed(t)
    }
}

class UpdateTaxCallback(private val callback: UpdateDataInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.error(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.failed(t)
    }
}

class UpdateDiscountCallback(private val callback: UpdateDataInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.error(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.failed(t)
    }
}

class UpdateCategoryCallback(private val callback: UpdateDataInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.error(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.failed(t)
    }
}

class DeleteCategoryCallback(private val callback: DeleteDataInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.error(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.failed(t)
    }
}

class ActivateDiscountTaxCallback(private val callback: DeleteDataInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.error(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.failed(t)
    }
}

class GetCategoryByIDCallback(private val callback: GetDataInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.error(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.failed(t)
    }
}

class GetDiscountByIDCallback(private val callback: GetDataInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.error(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.failed(t)
    }
}

class GetTaxByIDCallback(private val callback: GetDataInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.error(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.failed(t)
    }
}

class GetBatchesCallback(private val callback: BatchesInterface) : Callback<BatchModel?> {
    @Suppress("UNCHECKED_CAST")
    override fun onResponse(call: Call<BatchModel?>, response: Response<BatchModel?>) {
        if (response.isSuccessful) callback.success(response as Response<BatchModel>)
        else callback.failed(response as Response<BatchModel>)
    }

    override fun onFailure(call: Call<BatchModel?>, t: Throwable) {
        callback.error(t)
    }
}

class GetItemBatchReportCallback(private val callback: BatchReportInterface) : Callback<BatchReportModel?> {
    @Suppress("UNCHECKED_CAST")
    override fun onResponse(call: Call<BatchReportModel?>, response: Response<BatchReportModel?>) {
        if (response.isSuccessful) callback.success(response as Response<BatchReportModel>)
        else callback.failed(response as Response<BatchReportModel>)
    }

    override fun onFailure(call: Call<BatchReportModel?>, t: Throwable) {
        callback.error(t)
    }
}
