/*
 * Adapts each supplier, purchase order, goods received, payment and invoice endpoint to its caller
 * interface through Relay's three lambdas. In this file every adapter passes the Throwable on to
 * the caller rather than printing it. Most pass the Response through whole; the S3 download and
 * payment method adapters unwrap it before calling.
 */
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

/*
 * Retrofit callback adapters (see Relay) for suppliers, purchase orders, goods received, payments and
 * invoices: success, then the method the caller's interface names for any other response, then its
 * Throwable method.
 */

class GetSupplierListCallback(c: SupplierInterface) : Relay<SupplierModel>({ c.success(it) }, { c.failed(it) }, { c.error(it) })

class GetInventoryItemsListCallback(c: InventoryItemsInterface) :
    Relay<InventoryItemsModel?>({ c.success(it) }, { c.failed(it) }, { c.error(it) })

class CreatePurchaseCallback(c: CreatePurchaseInterface) :
    Relay<CreatePurchaseOrderResponse>({ c.success(it) }, { c.failed(it) }, { c.error(it) })

class GetPurchaseOrdersCallback(c: GetPurchaseOrdersInterface) :
    Relay<PurchaseOrderModel>({ c.success(it) }, { c.failed(it) }, { c.error(it) })

/**
 * The mapping is reversed here: error gets the non-success Response and failed gets the Throwable.
 */
class FetchPurchaseOrderCallbackAdapter(c: FetchPurchaseOrderCallback) :
    Relay<PurchaseOrderModel>({ c.success(it) }, { c.error(it) }, { c.failed(it) })

class UpdatePurchaseOrderStatusCallback(c: UpdatePurchaseInterface) :
    Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, { c.error(it) })

class TransferPurchaseOrderCallback(c: TransferOrderCallback) : Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, { c.error(it) })

class GetTransferOrderDetailsCallback(c: GRNDetailsCallback) : Relay<GRNModel>({ c.success(it) }, { c.failed(it) }, { c.error(it) })

class MakePurchaseOrderPaymentCallback(c: MakePaymentCallback) : Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, { c.error(it) })

class GetGRNPaymentsCallback(c: GRNPaymentsCallback) : Relay<GRNPayment>({ c.success(it) }, { c.failed(it) }, { c.error(it) })

/**
 * Generating and updating share UpdateInvoiceCallback, so one handler object, as in
 * UpdateInvoiceActivity.saveInvoice, serves either request.
 */
class GenerateInvoiceCallback(c: UpdateInvoiceCallback) : Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, { c.error(it) })

class UpdateInvoiceCallbackAdapter(c: UpdateInvoiceCallback) : Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, { c.error(it) })

class GetInvoiceURLCallback(c: InvoiceURLCallback) : Relay<InvoiceURLModel>({ c.success(it) }, { c.failed(it) }, { c.error(it) })

/**
 * Maps straight across to FileUploadInterface, whose success, failed and error
 * UpdateInvoiceActivity.uploadFile turns into its own upload callbacks.
 */
class UploadFileCallback(c: FileUploadInterface) : Relay<InvoiceFileModel>({ c.success(it) }, { c.failed(it) }, { c.error(it) })

/**
 * The caller never sees the Response. success gets the body and failed gets the error body, and
 * each is asserted non-null with !!.
 */
class DownloadS3FileCallback(c: S3DownloadCallback) :
    Relay<ResponseBody>({ c.success(it.body()!!) }, { c.failed(it.errorBody()!!) }, { c.error(it) })

/**
 * success gets only the merchant payment methods, with the body asserted non-null. failed uses
 * safe calls, so it gets null when the body or its data is missing.
 */
class GetPaymentMethodsCallback(c: PaymentMethodCallback) : Relay<PaymentMethods>({ c.success(it.body()!!.data.merchant_payment_methods) },
    { c.failed(it.body()?.data?.merchant_payment_methods) }, { c.error(it) })
