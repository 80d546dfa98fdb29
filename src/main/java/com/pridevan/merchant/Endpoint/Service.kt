/*
 * Declares the Retrofit interface for the merchant back end. It covers purchase orders, with their
 * bills and payments, and transfer orders. It also covers catalog records (items, variations,
 * inventory, categories, discounts, taxes), reports, document folders and files, and locations.
 * Each method only builds a lazy Call, and nothing is sent until the caller runs execute or
 * enqueue. Every method except login and uploadFile takes the Authorization and user-agent header
 * values as arguments, so callers supply them on each call. Calls typed ResponseBody hand back the
 * raw body for the caller to parse, while the rest rely on the converter registered on the
 * Retrofit instance to build the named model.
 */
package com.pridevan.merchant.Endpoint

import com.pridevan.merchant.Endpoint.ApiModel.BatchReportModel
import com.pridevan.merchant.Endpoint.ApiModel.CreatePurchaseOrderModel
import com.pridevan.merchant.Endpoint.ApiModel.CreatePurchaseOrderResponse
import com.pridevan.merchant.Endpoint.ApiModel.GRNInvoice
import com.pridevan.merchant.Endpoint.ApiModel.GRNModel
import com.pridevan.merchant.Endpoint.ApiModel.GRNPayment
import com.pridevan.merchant.Endpoint.ApiModel.GRNPaymentModel
import com.pridevan.merchant.Endpoint.ApiModel.InventoryItemsModel
import com.pridevan.merchant.Endpoint.ApiModel.InvoiceFileModel
import com.pridevan.merchant.Endpoint.ApiModel.InvoiceURLModel
import com.pridevan.merchant.Endpoint.ApiModel.ItemsModel
import com.pridevan.merchant.Endpoint.ApiModel.LocationModel
import com.pridevan.merchant.Endpoint.ApiModel.PaymentMethods
import com.pridevan.merchant.Endpoint.ApiModel.PurchaseOrderModel
import com.pridevan.merchant.Endpoint.ApiModel.PurchaseOrderUpdateModel
import com.pridevan.merchant.Endpoint.ApiModel.ReportModel
import com.pridevan.merchant.Endpoint.ApiModel.SupplierModel
import com.pridevan.merchant.Endpoint.ApiModel.TaxModel
import com.pridevan.merchant.Endpoint.ApiModel.TransferOrder
import com.pridevan.merchant.Endpoint.ApiModel.UpdateInvoiceModel
import com.pridevan.merchant.Endpoint.DocumentsModel.CategoryFolderResponse
import com.pridevan.merchant.Endpoint.DocumentsModel.CreateDocumentRequest
import com.pridevan.merchant.Endpoint.DocumentsModel.CreateFieldRequest
import com.pridevan.merchant.Endpoint.DocumentsModel.CreateFolderRequest
import com.pridevan.merchant.Endpoint.DocumentsModel.CreateFolderResponse
import com.pridevan.merchant.Endpoint.DocumentsModel.GetDocumentsResponse
import com.pridevan.merchant.Endpoint.DocumentsModel.GetFieldResponse
import com.pridevan.merchant.Endpoint.DocumentsModel.GetFileUrlRequest
import com.pridevan.merchant.Endpoint.DocumentsModel.GetFileUrlResponse
import com.pridevan.merchant.Endpoint.DocumentsModel.GetFilesResponse
import com.pridevan.merchant.Endpoint.Model.AddItem
import com.pridevan.merchant.Endpoint.Model.CreateCategory
import com.pridevan.merchant.Endpoint.Model.CreateDiscount
import com.pridevan.merchant.Endpoint.Model.CreateTax
import com.pridevan.merchant.Endpoint.Model.CreateVariation
import com.pridevan.merchant.Endpoint.Model.DeActivate
import com.pridevan.merchant.Endpoint.Model.Inventory
import com.pridevan.merchant.Endpoint.Model.LocationSalesReportResponse
import com.pridevan.merchant.Endpoint.Model.LoginDetails
import com.pridevan.merchant.Endpoint.Model.Stock
import com.pridevan.merchant.Endpoint.Model.TemporaryBody
import com.pridevan.merchant.Endpoint.Model.UpdateInventory
import com.pridevan.merchant.Endpoint.Model.UpdateVariation
import com.pridevan.merchant.Model.BatchModel
import java.util.HashMap
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * Paths that start with a slash resolve from the host root of the base URL. Four paths have no
 * leading slash: activate, getFileImageUrl, getDocumentFiles and getLocationSalesReport. Those are
 * appended to the base URL's own path, so both forms reach the same place only when the base URL
 * has no path segment. The order of parameters in each signature sets the argument order for
 * callers; it does not change where each value goes in the request.
 */
interface Service {

    /**
     * Takes no Authorization header, since this call is made before any token exists. The
     * LoginDetails body is serialized by the configured converter, and the reply comes back as a
     * raw ResponseBody for the caller to read.
     */
    @POST("/pos/api/v2/users/authenticate")
    fun login(@Body data: LoginDetails): Call<ResponseBody>

    /**
     * The QueryMap entries are added to the URL along with location_id, page and limit. If the map
     * also holds a "page" or "limit" key, Retrofit appends that name a second time rather than
     * replacing it, so such keys should stay out of params.
     */
    @GET("/pos/api/v2/resource/purchase-order")
    fun getPurchaseOrders(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Query("location_id") location: Int,
        @QueryMap params: HashMap<String, Any>,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): Call<PurchaseOrderModel>

    /**
     * The id fills the {id} segment; the single purchase order comes back wrapped in the same
     * PurchaseOrderModel shape as the list call above.
     */
    @GET("/pos/api/v2/resource/purchase-order/{id}")
    fun fetchPurchaseOrder(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Path("id") id: Long
    ): Call<PurchaseOrderModel>

    /**
     * The is_detail=1 flag is fixed in the path, so it is sent on every call alongside the id. The
     * user-agent argument is nullable, and Retrofit leaves out a header whose value is null.
     */
    @GET("/pos/api/v2/resource/transfer-orders/{id}?is_detail=1")
    fun getTransferOrderDetails(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String?,
        @Path("id") id: Long
    ): Call<GRNModel>

    /**
     * Sends only the fields held in UpdateInvoiceModel as a PATCH to the bill with this id; the
     * raw reply is returned unparsed.
     */
    @PATCH("/pos/api/v2/resource/purchase-order-bill/{id}")
    fun updateInvoice(
        @Header("Authorization")authorization: String,
        @Header("user-agent")userAgent: String,
        @Path("id") id: Long,
        @Body updateInvoiceModel: UpdateInvoiceModel
    ):Call<ResponseBody>

    /**
     * Uses the same purchase-order path as fetchPurchaseOrder but with PATCH, carrying the new
     * state in PurchaseOrderUpdateModel.
     */
    @PATCH("/pos/api/v2/resource/purchase-order/{id}")
    fun updatePurchaseOrderStatus(
        @Header("Authorization") authorization: String,
        @Header("user-agent")userAgent: String,
        @Path("id") id: Long,
        @Body status: PurchaseOrderUpdateModel
    ):Call<ResponseBody>

    /**
     * Creates a bill from a GRNInvoice body; the new bill's id, if any, has to be read by the
     * caller from the raw ResponseBody.
     */
    @POST("/pos/api/v2/resource/purchase-order-bill")
    fun generateInvoice(
        @Header("Authorization") authorization: String,
        @Header("user-agent")userAgent: String,
        @Body generateInvoice: GRNInvoice
    ):Call<ResponseBody>

    /**
     * Unlike most create calls here, the reply is decoded into a typed CreatePurchaseOrderResponse
     * instead of a raw body.
     */
    @POST("/pos/api/v2/resource/purchase-order")
    fun createPurchaseOrderV2(
        @Header("Authorization") authorization: String,
        @Header("user-agent")userAgent: String,
        @Body createPO: CreatePurchaseOrderModel
    ):Call<CreatePurchaseOrderResponse>

    /**
     * Takes no query or body, so the server works out which payment methods apply from the
     * Authorization value alone.
     */
    @GET("/pos/api/v2/resource/merchant-payment-methods")
    fun getPaymentMethods(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String
    ):Call<PaymentMethods>

    /**
     * The body and the user-agent are declared nullable. A null header is skipped, and the body is
     * otherwise serialized by the configured converter.
     */
    @POST("/pos/api/v2/resource/purchase-order-payment")
    fun makePurchaseOrderPayment(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String?,
        @Body payments: GRNPaymentModel?
    ):Call<ResponseBody>

    /**
     * Reads payments from the same path that makePurchaseOrderPayment posts to; filtering is done
     * entirely through the optional params map.
     */
    @GET("/pos/api/v2/resource/purchase-order-payment")
    fun getGRNPayments(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String?,
        @QueryMap params: HashMap<String, Any>?
    ):Call<GRNPayment>

    /**
     * Each date argument that is null is left out of the query string by Retrofit, so a caller can
     * send a date value alone, or a from_date/to_date range alone. location_id is always sent.
     */
    @GET("/api/v1/report/tax")
    fun getTaxReport(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Query("location_id") locationId: Int,
        @Query("from_date") from_date: String?,
        @Query("to_date") to_date: String?,
        @Query("date") dateFormat: String?
    ):Call<ResponseBody>

    /**
     * Asks the server for an upload target for the given filename and type. The answer is decoded
     * into TemporaryBody, whose contents are what a caller would pass on to uploadFile.
     */
    @GET("/pos/api/v2/temporary/url/post")
    fun temporaryUpload(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Query("filename") file_name: String,
        @Query("type") file_type: String
    ):Call<TemporaryBody>

    @PUT
    fun uploadFile(@Url url: String, @retrofit2.http.Body file: RequestBody): Call<ResponseBody>

    /**
     * Hits the same endpoint as getReport further down but returns the raw body, for callers that
     * parse the sales report themselves.
     */
    @GET("/api/v1/report/sales")
    fun getSalesReport(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Query("location_id") locationId: Int,
        @Query("from_date") from_date: String?,
        @Query("to_date") to_date: String?,
        @Query("date") dateFormat: String?
    ):Call<ResponseBody>

    /**
     * Search, page and limit all go out as query parameters. An empty name is still sent as an
     * empty "name=" value, because only null is dropped.
     */
    @GET("/api/v1/merchant/taxes")
    fun getTax(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Query("name") name: String,
        @Query("page") pageId: Int,
        @Query("limit") limit: Int,
    ):Call<TaxModel>

    /**
     * The file name fills {file-name} and is URL-encoded by Retrofit, so a name containing a slash
     * becomes a single encoded segment.
     */
    @GET("/inventory/get-purchase-order-bill-image/{file-name}")
    fun getInvoiceURL(
        @Header("Authorization")authorization: String,
        @Header("user-agent") userAgent: String,
        @Path("file-name") file_name: String
    ):Call<InvoiceURLModel>

    @Multipart
    @POST("/inventory/purchase-order-bill/upload-image-api")
    fun uploadInvoiceFile(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Part file: MultipartBody.Part
    ):Call<InvoiceFileModel>

    /**
     * Same multipart shape as uploadInvoiceFile, but the result is left as a raw body rather than
     * decoded into a model.
     */
    @Multipart
    @POST("/item/upload-image-api")
    fun uploadImage(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Part file: MultipartBody.Part
    ):Call<ResponseBody>

    /**
     * Posts a Stock body describing the adjustment; any change in quantity is applied by the
     * server, not computed in the app.
     */
    @POST("/pos/api/v2/resource/item-inventory-stock")
    fun adjustStock(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Body data: Stock
    ):Call<ResponseBody>

    /**
     * Takes only the two headers, so the report covers whatever scope the Authorization value
     * grants.
     */
    @GET("/api/v1/report/merchant-customer")
    fun getMerchantCustomer(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String
    ):Call<ResponseBody>

    /**
     * Four status[] filters (completed, confirmed, partial_refund, refunded) are fixed in the
     * path. Retrofit keeps those and appends the date, map, page and location_id parameters after
     * them. A "status[]" key in params would add to these four, not replace them.
     */
    @GET("/api/v1/merchant/order?status%5B%5D=completed&status%5B%5D=confirmed&status%5B%5D=partial_refund&status%5B%5D=refunded")
    fun getSalesTrend(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Query("from_date") from_date: String?,
        @Query("to_date") to_date: String?,
        @Query("date") dateFormat: String?,
        @QueryMap params: HashMap<String, Any>,
        @Query("page") pageId: Int,
        @Query("location_id") locationId: Int
    ):Call<ResponseBody>

    /**
     * The variation id is an Int here, while purchase and transfer orders above use Long ids.
     */
    @GET("/api/v1/variation/{id}")
    fun getVariation(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Path("id") id: Int
    ):Call<ResponseBody>

    /**
     * Shares the {id} path with getVariation and updateVariation; only the HTTP method differs.
     */
    @DELETE("/api/v1/variation/{id}")
    fun deleteVariation(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Path("id") id: Int
    ):Call<ResponseBody>

    /**
     * PATCH with an UpdateVariation body; creation uses the separate CreateVariation type on the
     * base path.
     */
    @PATCH("/api/v1/variation/{id}")
    fun updateVariation(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Path("id") id: Int,
        @Body data: UpdateVariation
    ):Call<ResponseBody>

    /**
     * Posts to the collection path with no id; the server assigns one.
     */
    @POST("/api/v1/variation")
    fun createVariation(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Body data: CreateVariation
    ):Call<ResponseBody>

    /**
     * Reads one inventory record by id, returned as a raw body.
     */
    @GET("/api/v1/inventory/{id}")
    fun getInventory(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Path("id") id: Int
    ):Call<ResponseBody>

    /**
     * Partial update of one inventory record; the create call below uses a different body type,
     * Inventory.
     */
    @PATCH("/api/v1/inventory/{id}")
    fun updateInventory(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Path("id") id: Int,
        @Body data: UpdateInventory
    ):Call<ResponseBody>

    /**
     * Creates an inventory record from an Inventory body posted to the collection path.
     */
    @POST("/api/v1/inventory")
    fun createInventory(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Body data: Inventory
    ):Call<ResponseBody>

    /**
     * Fetches one category by id as a raw body; the paged list is fetched by getCategory instead.
     */
    @GET("/api/v1/category/{id}")
    fun getCategoryByID(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Path("id") id: Int
    ):Call<ResponseBody>

    /**
     * DELETE on the same category path as the read and update calls.
     */
    @DELETE("/api/v1/category/{id}")
    fun deleteCategory(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Path("id") id: Int
    ):Call<ResponseBody>

    /**
     * Update and create both send a CreateCategory body, so the same model covers both the new and
     * the changed fields.
     */
    @PATCH("/api/v1/category/{id}")
    fun updateCategory(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Path("id") id: Int,
        @Body data: CreateCategory
    ):Call<ResponseBody>

    /**
     * Posts a new category to the collection path.
     */
    @POST("/api/v1/category")
    fun createCategory(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Body data: CreateCategory
    ):Call<ResponseBody>

    /**
     * Paged discount search filtered by name, in the same form as getTax.
     */
    @GET("/api/v1/merchant/discount")
    fun getDiscount(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Query("name") name: String,
        @Query("page") pageId: Int,
        @Query("limit") limit: Int
    ):Call<ResponseBody>

    /**
     * Fetches one discount by id as a raw body.
     */
    @GET("/api/v1/discount/{id}")
    fun getDiscountByID(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Path("id") id: Int
    ):Call<ResponseBody>

    /**
     * Both {type} and {id} are filled from the arguments, so one method toggles activation for any
     * record kind the server accepts under api/v1. The DeActivate body carries the flag itself.
     */
    @PATCH("api/v1/{type}/{id}/activate")
    fun activate(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Path("type") type: String,
        @Path("id") id: Int,
        @Body data: DeActivate
    ):Call<ResponseBody>

    /**
     * Update and create both use the CreateDiscount body type, in the same way as the category
     * calls.
     */
    @PATCH("/api/v1/discount/{id}")
    fun updateDiscount(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Path("id") id: Int,
        @Body data: CreateDiscount
    ):Call<ResponseBody>

    /**
     * Posts a new discount to the collection path.
     */
    @POST("/api/v1/discount")
    fun createDiscount(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Body data: CreateDiscount
    ):Call<ResponseBody>

    /**
     * Reads one item by id as a raw body.
     */
    @GET("/api/v1/item/{id}")
    fun getItem(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Path("id") id: Int
    ):Call<ResponseBody>

    /**
     * Same argument shape and null handling as getTaxReport and getSalesReport, against the refund
     * report.
     */
    @GET("/api/v1/report/refund")
    fun getRefundReport(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Query("location_id") locationId: Int,
        @Query("from_date") from_date: String?,
        @Query("to_date") to_date: String?,
        @Query("date") dateFormat: String?
    ):Call<ResponseBody>

    /**
     * This search is sent under the key "query", whereas getTax and getDiscount send theirs as
     * "name".
     */
    @GET("/api/v1/merchant/categories")
    fun getCategory(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Query("query") search: String,
        @Query("page") pageId: Int,
        @Query("limit") limit: Int,
    ):Call<ResponseBody>

    /**
     * Deletes one item by id.
     */
    @DELETE("/api/v1/item/{id}")
    fun deleteItem(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Path("id") id: Int
    ):Call<ResponseBody>

    /**
     * PATCH with the full AddItem model, the same type addItems posts.
     */
    @PATCH("/api/v1/item/{id}")
    fun updateItems(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Path("id") id: Int,
        @Body data: AddItem
    ):Call<ResponseBody>

    /**
     * Creates an item by posting AddItem to the collection path.
     */
    @POST("/api/v1/item")
    fun addItems(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Body data: AddItem
    ):Call<ResponseBody>

    /**
     * Reads one tax by id as a raw body.
     */
    @GET("/api/v1/tax/{id}")
    fun getTaxByID(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Path("id") id: Int
    ):Call<ResponseBody>

    /**
     * Update and create both send CreateTax.
     */
    @PATCH("/api/v1/tax/{id}")
    fun updateTax(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Path("id") id: Int,
        @Body data: CreateTax
    ): Call<ResponseBody>

    /**
     * Posts a new tax to the collection path.
     */
    @POST("/api/v1/tax")
    fun createTax(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Body data: CreateTax
    ): Call<ResponseBody>

    /**
     * Looks up variations by passing the barcode as the free-text "query" value, so a match
     * depends on the server's search over that field.
     */
    @GET("/api/v1/merchant/variation")
    fun getByBarcode(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Query("query") barcode: String
    ): Call<ResponseBody>

    /**
     * The same sales endpoint as getSalesReport, but decoded into ReportModel by the converter.
     */
    @GET("/api/v1/report/sales")
    fun getReport(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Query("location_id") locationId: Int,
        @Query("from_date") from_date: String?,
        @Query("to_date") to_date: String?,
        @Query("date") dateFormat: String?
    ): Call<ReportModel>

    /**
     * Posts a GetFileUrlRequest and decodes the reply into GetFileUrlResponse.
     */
    @POST ( "document/folders/files-api" )
    fun getFileImageUrl(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Body data: GetFileUrlRequest
    ): Call<GetFileUrlResponse>

    /**
     * The file id fills {file_id}; the reply is left raw.
     */
    @DELETE ( "/api/v1/document-file/{file_id}" )
    fun deleteFile(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Path("file_id") fileId: Int
    ): Call<ResponseBody>

    /**
     * The body comes before the path argument in this signature, so callers pass the field data
     * first and the id second.
     */
    @PATCH ( "/api/v1/document-folder-field/{field_id}" )
    fun editFields(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Body data: CreateFieldRequest,
        @Path("field_id") fieldId: Int
    ): Call<ResponseBody>

    /**
     * Creates a folder field with the same CreateFieldRequest type that editFields sends.
     */
    @POST ( "/api/v1/document-folder-field" )
    fun createFolderFields(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Body data: CreateFieldRequest
    ): Call<ResponseBody>

    /**
     * Lists the files of one document, paged by page and limit.
     */
    @GET ( "api/v1/merchant/document-file" )
    fun getDocumentFiles(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Query("merchant_document_id") documentId: Int,
        @Query("page") pageId: Int,
        @Query("limit") limit: Int,
    ): Call<GetFilesResponse>

    /**
     * Creates a document; the reply is a raw body.
     */
    @POST ( "/api/v1/document" )
    fun createDocument(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Body data: CreateDocumentRequest
    ): Call<ResponseBody>

    /**
     * is_active=1 is fixed in the path, so inactive fields are never requested through this call.
     */
    @GET ( "/api/v1/merchant/document-folder-field?is_active=1" )
    fun getFolderFields(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Query("merchant_document_folder_id") folderId: Int,
        @Query("page") pageId: Int,
        @Query("limit") limit: Int,
    ): Call<GetFieldResponse>

    /**
     * Lists the documents in one folder, paged.
     */
    @GET ( "/api/v1/merchant/document" )
    fun getFolderDocuments(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Query("merchant_document_folder_id") folderId: Int,
        @Query("page") pageId: Int,
        @Query("limit") limit: Int,
    ): Call<GetDocumentsResponse>

    /**
     * Lists document folders, paged, with no search or parent filter.
     */
    @GET("/api/v1/merchant/document-folder")
    fun getCategoryFolders(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Query("page") pageId: Int,
        @Query("limit") limit: Int
    ): Call<CategoryFolderResponse>

    /**
     * Creates a folder, and the reply is decoded into CreateFolderResponse.
     */
    @POST ( "/api/v1/document-folder" )
    fun createDocumentFolder(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Body data: CreateFolderRequest
    ): Call<CreateFolderResponse>

    /**
     * Unlike the other report calls, this takes no location_id and adds a page number, so it pages
     * through results across locations.
     */
    @GET ( "api/v1/report/location" )
    fun getLocationSalesReport(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Query("from_date") fromTime: String?,
        @Query("to_date") toTime: String?,
        @Query("date") dateFormat: String?,
        @Query("page") pageId: Int,
    ): Call<LocationSalesReportResponse>

    /**
     * Posts a TransferOrder body. Details of an existing transfer are read back through
     * getTransferOrderDetails.
     */
    @POST("/pos/api/v2/resource/transfer-orders")
    fun transferOrder(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Body data: TransferOrder
    ): Call<ResponseBody>

    /**
     * The report name fills {item}. The order_by and dir defaults are Kotlin defaults filled in by
     * the caller, so they are always sent as totalQuantity and -1 unless overridden.
     */
    @GET ("/api/v1/report/{item}")
    fun getTopSaleItem(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Path("item") item: String,
        @Query("location_id") locationId: Int,
        @Query("from_date") from_date: String?,
        @Query("to_date") to_date: String?,
        @Query("date") dateFormat: String?,
        @Query("order_by") order_by: String = "totalQuantity",
        @Query("dir") dir: String = "-1"
    ): Call<ResponseBody>

    /**
     * Returns every item for a location in one raw reply, with no page or limit arguments.
     */
    @GET ( "/api/v1/merchant/items" )
    fun getMerchantItems(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Query("location_id") locationId: Int,
    ): Call<ResponseBody>

    /**
     * Both parts are nullable, and Retrofit omits any part whose value is null. The document_id
     * part is sent under that form name using the RequestBody's content type.
     */
    @Multipart
    @POST("/document/upload-file-api")
    fun uploadDocumentFile(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Part scannedImage: MultipartBody.Part?,
        @Part("document_id") documentId: RequestBody?
    ): Call<ResponseBody>

    /**
     * A plain GET with only the two headers, returning a raw body.
     */
    @GET("/item/sse-devices")
    fun notify(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String
    ): Call<ResponseBody>

    /**
     * The search term is the first parameter here, before the headers, so callers pass the name
     * first.
     */
    @GET("/api/v1/merchant/items")
    fun searchItemByName(
        @Query("query") name: String,
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Query("location_id") locationId: Int,
        @Query("page") pageId: Int,
        @Query("limit") limit: Int
    ): Call<ItemsModel>

    /**
     * Paged inventory search for one location, decoded into InventoryItemsModel.
     */
    @GET("/api/v1/merchant/inventory")
    fun getInventoryItems(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Query("query") search: String,
        @Query("location_id") locationId: Int,
        @Query("page") pageId: Int,
        @Query("limit") limit: Int
    ): Call<InventoryItemsModel>

    /**
     * Paged supplier search using the "query" key.
     */
    @GET("/api/v1/merchant/supplier")
    fun getMerchantSupplierList(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Query("query") search: String,
        @Query("page") pageId: Int,
        @Query("limit") limit: Int
    ): Call<SupplierModel>

    /**
     * Same endpoint as location below, but adds a name filter and a limit.
     */
    @GET("/api/v1/merchant/locations")
    fun locationDetails(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Query("name") search: String,
        @Query("page") pageId: Int,
        @Query("limit") limit: Int
    ):Call<LocationModel>

    /**
     * Sends only page, so the page size is whatever the server applies when no limit is given.
     */
    @GET("/api/v1/merchant/locations")
    fun location(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Query("page") pageId: Int
    ):Call<LocationModel>

    /**
     * Both headers may be null, and a null header is left out. The return type is declared
     * nullable at both levels, so Kotlin callers must handle null even though Retrofit builds the
     * Call.
     */
    @GET("/api/v1/items/batches")
    fun getBatchList(
        @Header("Authorization") authorization: String?,
        @Header("user-agent") userAgent: String?,
        @Query("inventory_id") inventory_id: Int
    ): Call<BatchModel?>?

    @GET("/api/v1/report/item-batch")
    fun getBatchReport(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Query("batch_id") batchId: Int
    ): Call<BatchReportModel?>?

    @GET("/pos/api/v2/download/s3")
    fun downloadS3File(
        @Header("Authorization") authorization: String,
        @Header("user-agent") userAgent: String,
        @Query("file_path") filePath: String
    ): Call<ResponseBody>

}
