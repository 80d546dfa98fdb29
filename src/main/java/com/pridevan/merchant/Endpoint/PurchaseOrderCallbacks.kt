package com.pridevan.merchant.Endpoint

import com.pridevan.merchant.Adapter.Interface.InventoryItemsInterface
import com.pridevan.merchant.Adapter.Interface.SupplierInterface
import com.pridevan.merchant.Endpoint.ApiModel.CreatePurchaseOrderResponse
import com.pridevan.merchant.Endpoint.ApiModel.GRNModel
import com.pridevan.merchant.Endpoint.ApiModel.GRNPayment
import com.pridevan.merchant.Endpoint.ApiModel.InventoryItemsModel
import com.pridevan.merchant.Endpoint.ApiModel.InvoiceFileModel
import com.pridevan.merchant.Endpoint.ApiModel.InvoiceURLModel
import com.pridevan.merchant.Endpoint.ApiModel.PaymentMethods
import com.pridevan.merchant.Endpoint.ApiModel.PurchaseOrderModel
import com.pridevan.merchant.Endpoint.ApiModel.SupplierModel
import com.pridevan.merchant.Endpoint.Interface.CreatePurchaseInterface
import com.pridevan.merchant.Endpoint.Interface.FetchPurchaseOrderCallback
import com.pridevan.merchant.Endpoint.Interface.FileUploadInterface
import com.pridevan.merchant.Endpoint.Interface.GRNDetailsCallback
import com.pridevan.merchant.Endpoint.Interface.GRNPaymentsCallback
import com.pridevan.merchant.Endpoint.Interface.GetPurchaseOrdersInterface
import com.pridevan.merchant.Endpoint.Interface.InvoiceURLCallback
import com.pridevan.merchant.Endpoint.Interface.MakePaymentCallback
import com.pridevan.merchant.Endpoint.Interface.PaymentMethodCallback
import com.pridevan.merchant.Endpoint.Interface.S3DownloadCallback
import com.pridevan.merchant.Endpoint.Interface.TransferOrderCallback
import com.pridevan.merchant.Endpoint.Interface.UpdateInvoiceCallback
import com.pridevan.merchant.Endpoint.Interface.UpdatePurchaseInterface
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/*
 * Retrofit callback adapters for suppliers, purchase orders, goods received, payments and
 * invoices. A 2xx response goes to success, any other response to the method the caller's interface
 * names for it, and a call that never got a response to its Throwable method.
 */

class GetSupplierListCallback(private val callback: SupplierInterface) : Callback<SupplierModel> {
    override fun onResponse(call: Call<SupplierModel>, response: Response<SupplierModel>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<SupplierModel>, t: Throwable) {
        callback.error(t)
    }
}

class GetInventoryItemsListCallback(private val callback: InventoryItemsInterface) : Callback<InventoryItemsModel> {
    override fun onResponse(call: Call<InventoryItemsModel>, response: Response<InventoryItemsModel?>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<InventoryItemsModel>, t: Throwable) {
        callback.error(t)
    }
}

class CreatePurchaseCallback(private val callback: CreatePurchaseInterface) : Callback<CreatePurchaseOrderResponse> {
    override fun onResponse(call: Call<CreatePurchaseOrderResponse>, response: Response<CreatePurchaseOrderResponse>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<CreatePurchaseOrderResponse>, t: Throwable) {
        callback.error(t)
    }
}

class GetPurchaseOrdersCallback(private val callback: GetPurchaseOrdersInterface) : Callback<PurchaseOrderModel> {
    override fun onResponse(call: Call<PurchaseOrderModel>, response: Response<PurchaseOrderModel>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<PurchaseOrderModel>, t: Throwable) {
        callback.error(t)
    }
}

class FetchPurchaseOrderCallbackAdapter(private val callback: FetchPurchaseOrderCallback) : Callback<PurchaseOrderModel> {
    override fun onResponse(call: Call<PurchaseOrderModel>, response: Response<PurchaseOrderModel>) {
        if (response.isSuccessful) callback.success(response) else callback.error(response)
    }

    override fun onFailure(call: Call<PurchaseOrderModel>, t: Throwable) {
        callback.failed(t)
    }
}

class UpdatePurchaseOrderStatusCallback(private val callback: UpdatePurchaseInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.error(t)
    }
}

class TransferPurchaseOrderCallback(private val callback: TransferOrderCallback) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.error(t)
    }
}

class GetTransferOrderDetailsCallback(private val callback: GRNDetailsCallback) : Callback<GRNModel> {
    override fun onResponse(call: Call<GRNModel>, response: Response<GRNModel>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<GRNModel>, t: Throwable) {
        callback.error(t)
    }
}

class MakePurchaseOrderPaymentCallback(private val callback: MakePaymentCallback) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.error(t)
    }
}

class GetGRNPaymentsCallback(private val callback: GRNPaymentsCallback) : Callback<GRNPayment> {
    override fun onResponse(call: Call<GRNPayment>, response: Response<GRNPayment>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<GRNPayment>, t: Throwable) {
        callback.error(t)
    }
}

class GenerateInvoiceCallback(private val callback: UpdateInvoiceCallback) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.error(t)
    }
}

class UpdateInvoiceCallbackAdapter(private val callback: UpdateInvoiceCallback) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.error(t)
    }
}

class GetInvoiceURLCallback(private val callback: InvoiceURLCallback) : Callback<InvoiceURLModel> {
    override fun onResponse(call: Call<InvoiceURLModel>, response: Response<InvoiceURLModel>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<InvoiceURLModel>, t: Throwable) {
        callback.error(t)
    }
}

class UploadFileCallback(private val callback: FileUploadInterface) : Callback<InvoiceFileModel> {
    override fun onResponse(call: Call<InvoiceFileModel>, response: Response<InvoiceFileModel>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<InvoiceFileModel>, t: Throwable) {
        callback.error(t)
    }
}

class DownloadS3FileCallback(private val callback: S3DownloadCallback) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response.body()!!) else callback.failed(response.errorBody()!!)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.error(t)
    }
}

class GetPaymentMethodsCallback(private val callback: PaymentMethodCallback) : Callback<PaymentMethods> {
    override fun onResponse(call: Call<PaymentMethods>, response: Response<PaymentMethods>) {
        if (response.isSuccessful) callback.success(response.body()!!.data.merchant_payment_methods)
        else callback.failed(response.body()?.data?.merchant_payment_methods)
    }

    override fun onFailure(call: Call<PaymentMethods>, t: Throwable) {
        callback.error(t)
    }
}
