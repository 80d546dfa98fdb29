/*
 * Sends the merchant app's requests to its backend, one method per request, and hands each result
 * back through a caller-supplied interface instead of returning it. Most request methods follow
 * the same path: read the device key from private preferences, get an agent string from
 * SupportUtils, build the request body, create a Retrofit call on the shared service field and
 * enqueue it with an adapter that wraps the caller's interface. The service field is the state all
 * methods share. initialization() points it at the API host and initializationWeb() points it at
 * the web host, and each host comes from a system property with a default. The earlier methods do
 * not set the service themselves, so one of the two must have run before them, and the most recent
 * one decides where their request goes.
 */
package com.pridevan.merchant.Endpoint

import android.content.Context

import com.google.gson.Gson
import com.pridevan.merchant.Adapter.Interface.BatchesInterface
import com.pridevan.merchant.Adapter.Interface.InventoryItemsInterface
import com.pridevan.merchant.Adapter.Interface.SupplierInterface
import com.pridevan.merchant.Endpoint.ApiModel.CreatePurchaseOrderModel
import com.pridevan.merchant.Endpoint.ApiModel.GRNInvoice
import com.pridevan.merchant.Endpoint.ApiModel.GRNPaymentModel
import com.pridevan.merchant.Endpoint.ApiModel.PurchaseOrderUpdateModel
import com.pridevan.merchant.Endpoint.ApiModel.TransferOrder
import com.pridevan.merchant.Endpoint.ApiModel.UpdateInvoiceModel
import com.pridevan.merchant.Endpoint.DocumentInterface.CreateDocInterface
import com.pridevan.merchant.Endpoint.DocumentInterface.CreateFieldInterface
import com.pridevan.merchant.Endpoint.DocumentInterface.CreateFolderInterface
import com.pridevan.merchant.Endpoint.DocumentInterface.DeleteFileInterface
import com.pridevan.merchant.Endpoint.DocumentInterface.GetDocumentsInterface
import com.pridevan.merchant.Endpoint.DocumentInterface.GetFieldsInterface
import com.pridevan.merchant.Endpoint.DocumentInterface.GetFileUrlInterface
import com.pridevan.merchant.Endpoint.DocumentInterface.GetFilesInterface
import com.pridevan.merchant.Endpoint.DocumentInterface.GetFoldersInterface
import com.pridevan.merchant.Endpoint.DocumentInterface.UploadSelectedFileInterface
import com.pridevan.merchant.Endpoint.DocumentsModel.CreateDocumentRequest
import com.pridevan.merchant.Endpoint.DocumentsModel.CreateFieldRequest
import com.pridevan.merchant.Endpoint.DocumentsModel.CreateFolderRequest
import com.pridevan.merchant.Endpoint.DocumentsModel.GetFileUrlRequest
import com.pridevan.merchant.Endpoint.Interface.AddItemInterface
import com.pridevan.merchant.Endpoint.Interface.AdjustStockInterface
import com.pridevan.merchant.Endpoint.Interface.BatchReportInterface
import com.pridevan.merchant.Endpoint.Interface.CategoryInterface
import com.pridevan.merchant.Endpoint.Interface.CreateInterface
import com.pridevan.merchant.Endpoint.Interface.CreatePurchaseInterface
import com.pridevan.merchant.Endpoint.Interface.DeleteDataInterface
import com.pridevan.merchant.Endpoint.Interface.DeleteInterface
import com.pridevan.merchant.Endpoint.Interface.DiscountInterface
import com.pridevan.merchant.Endpoint.Interface.FetchPurchaseOrderCallback
import com.pridevan.merchant.Endpoint.Interface.FileUploadInterface
import com.pridevan.merchant.Endpoint.Interface.GRNDetailsCallback
import com.pridevan.merchant.Endpoint.Interface.GRNPaymentsCallback
import com.pridevan.merchant.Endpoint.Interface.GetDataInterface
import com.pridevan.merchant.Endpoint.Interface.GetInventoryInterface
import com.pridevan.merchant.Endpoint.Interface.GetPurchaseOrdersInterface
import com.pridevan.merchant.Endpoint.Interface.GetVariationInterface
import com.pridevan.merchant.Endpoint.Interface.ImageUploadInterface
import com.pridevan.merchant.Endpoint.Interface.InventoryInterface
import com.pridevan.merchant.Endpoint.Interface.InvoiceURLCallback
import com.pridevan.merchant.Endpoint.Interface.LocationInterface
import com.pridevan.merchant.Endpoint.Interface.LocationSalesReportInterface
import com.pridevan.merchant.Endpoint.Interface.LoginInterface
import com.pridevan.merchant.Endpoint.Interface.MakePaymentCallback
import com.pridevan.merchant.Endpoint.Interface.MerchantCustomerInterface
import com.pridevan.merchant.Endpoint.Interface.PaymentMethodCallback
import com.pridevan.merchant.Endpoint.Interface.RefundReportInterface
import com.pridevan.merchant.Endpoint.Interface.ReportInterface
import com.pridevan.merchant.Endpoint.Interface.S3DownloadCallback
import com.pridevan.merchant.Endpoint.Interface.SalesReportInterface
import com.pridevan.merchant.Endpoint.Interface.SearchByIdInterface
import com.pridevan.merchant.Endpoint.Interface.SearchByNameInterface
import com.pridevan.merchant.Endpoint.Interface.TaxReportInterface
import com.pridevan.merchant.Endpoint.Interface.TopItemInterface
import com.pridevan.merchant.Endpoint.Interface.TransferOrderCallback
import com.pridevan.merchant.Endpoint.Interface.UpdateDataInterface
import com.pridevan.merchant.Endpoint.Interface.UpdateInventoryInterface
import com.pridevan.merchant.Endpoint.Interface.UpdateInvoiceCallback
import com.pridevan.merchant.Endpoint.Interface.UpdateItemInterface
import com.pridevan.merchant.Endpoint.Interface.UpdatePurchaseInterface
import com.pridevan.merchant.Endpoint.Interface.UpdateVariationInterface
import com.pridevan.merchant.Endpoint.Interface.VariationInterface
import com.pridevan.merchant.Endpoint.Model.AddItem
import com.pridevan.merchant.Endpoint.Model.CreateCategory
import com.pridevan.merchant.Endpoint.Model.CreateDiscount
import com.pridevan.merchant.Endpoint.Model.CreateTax
import com.pridevan.merchant.Endpoint.Model.CreateVariation
import com.pridevan.merchant.Endpoint.Model.DeActivate
import com.pridevan.merchant.Endpoint.Model.Inventory
import com.pridevan.merchant.Endpoint.Model.LoginDetails
import com.pridevan.merchant.Endpoint.Model.Stock
import com.pridevan.merchant.Endpoint.Model.UpdateInventory
import com.pridevan.merchant.Endpoint.Model.UpdateVariation
import com.pridevan.merchant.Interface.TaxInterface
import com.pridevan.merchant.Utilities.SupportUtils
import com.pridevan.sales_offline.Api.interface_.TemporaryInterface
import com.pridevan.sales_offline.Api.interface_.UploadInterface

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Retrofit

/**
 * A method that sets the service and then builds its call in the same body uses the service it
 * just chose. A Retrofit call that has already been created keeps the service it was built from,
 * so a later swap by another method does not redirect a call that is already enqueued.
 */
class Api {

    lateinit var retrofit: Retrofit
    /**
     * Only initialization and initializationWeb assign this field. Because it is lateinit, reading
     * it before either has run throws UninitializedPropertyAccessException. That happens if login,
     * location or any other method that does not initialize is the first call on a new instance.
     */
    lateinit var service: Service
    lateinit var gson: Gson
    val staging = true

    /**
     * The starting value holds only until the first initialization call. That call overwrites it
     * with the system property or its default, and after that the field holds whichever of the two
     * base URLs was set last.
     */
    var baseUrl ="https://pos-api.retail-one.example/"
    lateinit var authToken:String


    /***********************************************************************************************
     *
     * Call for Web API base URL.
     * Used for invoice and document file uploads and file URL requests
     */
    fun initializationWeb() {

        // System.getProperty returns the second argument when merchant.web.url is unset, so
        // setting that property at startup moves every web-backed request to another host.
        baseUrl = System.getProperty("merchant.web.url", "https://retail-one.example")
        // getServiceWeb is used here instead of getService. Invoice URL, invoice upload,
        // selected-file upload and file URL requests go through the service built here. Any later
        // method that does not set the service again also keeps using it.
        service = MyRetrofit.getInstance().getServiceWeb(baseUrl)


    }

    /***********************************************************************************************
     *
     * Call this for the normal communication with the merchant API's
     * This sets the service for this baseURL
    */
    fun initialization() {

        // merchant.api.url overrides the API host in the same way that merchant.web.url overrides
        // the web host.
        baseUrl = System.getProperty("merchant.api.url", "https://api.retail-one.example")
        // This replaces the service unconditionally, so calling it after initializationWeb
        // switches the instance back to the API host for all following requests that do not set
        // the service themselves.
        service = MyRetrofit.getInstance().getService(baseUrl)


    }
    /***********************************************************************************************
     * Login Function
     * Request body in LoginDetails
     * Header is not required
     */
    fun login(context:Context, email:String, password:String, ip:String,callback: LoginInterface){
        // The last LoginDetails field is a fixed client label. No device key or agent is read
        // here, so login needs no key stored in preferences beforehand.
        val details = LoginDetails(email, password, ip, "merchant-android")
        // login does not call initialization, so the caller must have set the service before this
        // line runs.
        val call = service.login(details)
        // This adapter is given the Context as well as the callback. The other adapters in this
        // class take at most the caller's interface.
        call.enqueue(LoginCallback(context,callback))
    }

    /***********************************************************************************************
     * Get location
     * Header :- key will come from sharedPreference
     */
    fun location(context:Context,page: Int, callback: LocationInterface){

        // The key and agent are declared as nullable vals and assigned once below. This
        // read-key-then-agent sequence is copied into almost every method here, so a change to how
        // the key is stored has to be repeated in each copy.
        val deviceKey:String?
        val agent:String?


        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        // This reads entry "key" from the private preferences file "key". When the entry is
        // absent, getString returns the default literal, so the !! does not fire and the request
        // goes out carrying that literal as its key.
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        // The arguments are key, agent and page only. No page size is sent here, whereas
        // locationNames adds a fixed size of 20.
        val call = service.location(deviceKey, agent, page)
        call.enqueue(LocationCallback(callback))
    }

    /***********************************************************************************************
     * Get location names matching the search
     */
    fun locationNames(context: Context, page:Int, search: String, callback: LocationInterface){
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        // The search text goes before the page, and the page size is fixed at 20, so callers move
        // through results by incrementing page. The search string is forwarded exactly as given.
        val call = service.locationDetails(deviceKey, agent, search, page, 20)
        // This uses LocationNamesCallback rather than LocationCallback, although both forward to a
        // LocationInterface, so the same caller type can receive either response.
        call.enqueue(LocationNamesCallback(callback))
    }

    /***********************************************************************************************
     *
     * Search merchant item by name
     */
    fun searchByName(context: Context, name: String, page: Int,location_id:Int, callback: SearchByNameInterface){
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)


        // In this method the search name is the first argument, ahead of the key and agent.
        // location_id sits between agent and page, and the page size is fixed at 20.
        val call = service.searchItemByName(name, deviceKey, agent, location_id, page, 20)
        call.enqueue(SearchByNameCallback(callback))
    }

    /************************************************************************************************
     *
     * Get category from server i.e merchant
     */

    fun getMerchantCategories(context: Context, search: String,page:Int, callback: CategoryInterface){
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        // Categories page the same way as location names: search, page, then the fixed size of 20
        // after the key and agent.
        val call = service.getCategory(deviceKey, agent, search, page, 20)
        call.enqueue(GetMerchantCategoriesCallback(callback))
    }

    /*************************************************************************************************
     *
     * Add new local item to server i.e merchant
     */

    fun addMerchantItem(context: Context,
                        name: String,
                        description: String,
                        primary_image_url: String,
                        category_id: Int,
                        callback: AddItemInterface){
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        // The fifth AddItem argument is fixed to true for every new item. category_id and
        // primary_image_url are forwarded unchecked, so the caller is responsible for passing an
        // existing category.
        val item = AddItem(name, description, primary_image_url, category_id, true)

        val call = service.addItems(deviceKey, agent, item)
        call.enqueue(AddMerchantItemCallback(callback))
    }

    /*************************************************************************************************
     *
     * Update item in Merchant
     */

    fun updateMerchantItem( context: Context,
                            id:Int,
                            name:String,
                            description:String,
                            primary_image_url: String,
                            category_id: Int,
                            callback: UpdateItemInterface){

        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        // This builds the same AddItem body as addMerchantItem, so all four caller fields are sent
        // on every update. The item's id travels separately as the path argument.
        val item = AddItem(name, description, primary_image_url, category_id, true)

        val call = service.updateItems(deviceKey, agent, id, item)
        call.enqueue(UpdateMerchantItemCallback(callback))

    }

    /*****************************************************************************************************
     *
     * Create Variation
     */
    fun createVariation(context: Context,
                        name:String,
                        item_id: Int,
                        sku: String,
                        barcode: String,
                        callback: VariationInterface){
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        // CreateVariation fixes its last argument to true. sku and barcode are sent exactly as the
        // caller gives them.
        val variation = CreateVariation(name, item_id, sku, barcode, true)
        val call = service.createVariation(deviceKey, agent,variation)
        call.enqueue(CreateVariationCallback(callback))
    }

    /*****************************************************************************************************
     *
     * Update variation
     */
    fun updateVariation(context: Context,
                        name: String,
                        variationId: Int,
                        itemId: Int,
                        sku: String,
                        barcode: String,
                        callback: UpdateVariationInterface){
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        // variationId is sent as the path id of the variation being updated. itemId goes into the
        // body. Swapping them targets a different record.
        val variation = UpdateVariation(name, true, itemId, sku, barcode)
        // The body above puts its fixed true in the second position, while CreateVariation has it
        // last, so the two models' argument orders must not be copied from one another.
        val call = service.updateVariation(deviceKey, agent,variationId, variation)
        call.enqueue(UpdateVariationCallback(callback))
    }

    /***************************************************************************************************
     *
     * Get taxes from server i.e merchant
     */

    fun getTaxes(context: Context, search: String,page:Int, callback: TaxInterface){
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        // Taxes are searched and paged like categories, with the search text, page and a fixed
        // page size of 20 after the key and agent.
        val call = service.getTax(deviceKey, agent, search, page, 20)
        call.enqueue(GetTaxesCallback(callback))
    }

    /***************************************************************************************************
     *
     * Get Discount from server i.e merchant
     */

    fun getDiscount(context: Context, search: String,page: Int, callback: DiscountInterface){
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        // Discounts use the same search, page and size 20 layout as getTaxes and
        // getMerchantCategories.
        val call = service.getDiscount(deviceKey, agent, search, page, 20)
        call.enqueue(GetDiscountCallback(callback))
    }
    /**************************************************************************************************
     *
     * Create Inventory
     */
    fun createInventory(context: Context,
                        variationId: Int,
                        locationId: Int,
                        priceType: String,
                        price:String,
                        buying_price:String,
                        stock:Int,
                        stockAlert:Int,
                        taxIds: ArrayList<Int>,
                        callback: InventoryInterface
    ){
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        // This shadows the price parameter, so from here on price is the Float. toFloat throws
        // NumberFormatException for text such as "12,50" or "abc", and the call is then never
        // created. "12.50" becomes 12.5f.
        val price = price.toFloat()
        // The buying price is parsed the same way, and a malformed value likewise throws before
        // any request is built.
        val bprice = buying_price.toFloat()

        // Inventory takes the price type and both parsed prices, then two fixed true flags, then
        // stockAlert before stock, the reverse of this method's parameter order, then a third
        // true, then the variation, location and tax ids. Here stock and stockAlert are Int, while
        // updateInventory takes Long.
        val inventory = Inventory( priceType, price, bprice, true, true, stockAlert, stock, true, variationId, locationId, taxIds)

        val call = service.createInventory(deviceKey, agent,inventory)
        call.enqueue(CreateInventoryCallback(callback))

    }

    /***************************************************************************************************
     *
     * Get item
     */
    fun getItem(context: Context, id: Int, callback: SearchByIdInterface){

        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        // The id is sent as the only lookup argument after the key and agent.
        val call = service.getItem(deviceKey, agent, id)

        call.enqueue(GetItemCallback(callback))

    }

    /**************************************************************************************************
     *
     * Get Variation
     */

    fun getVariation(context: Context, id: Int, callback: GetVariationInterface){
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)


        // getVariation and searchByBarcode both report to a GetVariationInterface, each through
        // its own adapter.
        val call = service.getVariation(deviceKey, agent, id)
        call.enqueue(GetVariationCallback(callback))

    }

    /************************************************************************************************
     *
     * search by barcode
     */
    fun searchByBarcode(context: Context, barcode: String, callback: GetVariationInterface){

        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        // The barcode text is sent unchanged. No trimming or format check happens on the device.
        val call = service.getByBarcode(deviceKey, agent, barcode)
        call.enqueue(SearchByBarcodeCallback(callback))


    }


    /***************************************************************************************************
     *
     * item inventory
     */

    fun getInventory(context: Context, id: Int, callback: GetInventoryInterface){

        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)


        // The id is forwarded as the lookup argument. What the server returns for it arrives
        // through GetInventoryCallback.
        val call = service.getInventory(deviceKey, agent, id)
        call.enqueue(GetInventoryCallback(callback))

    }

    /*************************************************************************************************
     *
     * Update Inventory
     */
    fun updateInventory(context: Context,
                        id: Int,
                        locationId: Int,
                        priceType: String,
                        price:String,
                        buying_price:String,
                        stock:Long,
                        stockAlert:Long,
                        variationId: Int,
                        taxIds: ArrayList<Int>,
                        callback: UpdateInventoryInterface
    ){
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        // Unlike createInventory, price and buying_price are passed as the caller's strings
        // without conversion, and stock values are Long. id is used as the path id, while
        // variationId goes in the body.
        val inventory = UpdateInventory(
            priceType,
            price,
            buying_price,
            true,
            true,
            stockAlert,
            stock,
            true,
            variationId,
            locationId,
            taxIds
        )

        // The prices are not parsed, so a malformed price is not caught on the device and travels
        // in the body exactly as typed, unlike in createInventory.
        val call = service.updateInventory(deviceKey, agent,id, inventory)
        call.enqueue(UpdateInventoryCallback(callback))

    }

    /*****************************************************************************************************
     *
     * Delete Variation
     */
    fun deleteVariation(context: Context,
                        id: Int,
                        callback: DeleteInterface
        ){
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        // Deletion sends only the id, with no body.
        val call = service.deleteVariation(deviceKey, agent, id)
        call.enqueue(DeleteVariationCallback(callback))
    }

    /*****************************************************************************************************
     *
     * Delete Item
     */
    fun deleteItem(context: Context,
                        id: Int,
                        callback: DeleteInterface
    ){
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        // Item deletion reports to the same DeleteInterface type as deleteVariation, so a caller
        // handling both must tell the results apart itself.
        val call = service.deleteItem(deviceKey, agent, id)
        call.enqueue(DeleteItemCallback(callback))
    }

    /*****************************************************************************************************
     *
     * Upload Image
     *
     */
    fun uploadImage(context: Context,
                    body: MultipartBody.Part,
                    callback: ImageUploadInterface){
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        // The caller builds the multipart part, including its form field name and media type. This
        // method goes through whatever service is current, whereas uploadFile switches to the web
        // service first.
        val call = service.uploadImage(deviceKey, agent, body)
        call.enqueue(UploadImageCallback(callback))
    }

    /*****************************************************************************************************
     *
     * Adjust Stock
     */
    fun adjustStock(context: Context,
                    id: Int,
                    inventoryId: Int,
                    type: String,
                    itemCount:Double,
                    callback: AdjustStockInterface){
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        // Stock receives inventoryId converted to text (42 becomes "42"), then the Double count,
        // then the type string, and id last. The two integer parameters land in different fields
        // and must not be swapped.
        val stock = Stock(inventoryId.toString(), itemCount, type, id)
        val call = service.adjustStock(deviceKey, agent, stock)
        call.enqueue(AdjustStockCallback(callback))
    }

    /*****************************************************************************************************
     *
     * Notification
     */
    fun notification(context: Context){
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        // NotificationCallback is built without any caller interface, so this method gives the
        // caller no way to learn the result.
        val call=service.notify(deviceKey, agent)

        call.enqueue(NotificationCallback())
    }

    /*****************************************************************************************************
     *
     * Create Category
     */

    fun createCategory(context: Context,
                       name: String,
                       callback: CreateInterface){
        val deviceKey:String?
        val agent:String?

        val category = CreateCategory(name, 1)

        // The body is built before the key is read. CreateCategory always gets the fixed 1 as its
        // second argument, and updateCategory builds the identical body.
        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        val call = service.createCategory(deviceKey, agent, category)
        call.enqueue(CreateCategoryCallback(callback))
    }

    /****************************************************************************************************
     *
     * Create Discount
     */
    fun createDiscount(context: Context,
                       name: String,
                       type: String,
                       rate: Float,
                       callback: CreateInterface){

        val deviceKey:String?
        val agent:String?

        val discount = CreateDiscount(name, 1, type, rate)
        // CreateDiscount carries the name, the fixed 1, the type and the rate. The rate is
        // forwarded as a Float with no range check on the device.
        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        val call = service.createDiscount(deviceKey, agent, discount)
        call.enqueue(CreateDiscountCallback(callback))
    }

    /*****************************************************************************************************
     *
     * Create Tax
     */
    fun createTax(context: Context,
                       name: String,
                       rate: Float,
                       inclusive_type: String,
                        callback: CreateInterface){
        val deviceKey:String?
        val agent:String?

        val tax = CreateTax(name, rate, inclusive_type, 1, false, "subtotal",1)
        // CreateTax fixes four of its seven arguments (1, false, "subtotal" and 1), so only name,
        // rate and inclusive_type come from the caller. updateTax sends the same shape.
        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        val call = service.createTax(deviceKey, agent, tax)
        call.enqueue(CreateTaxCallback(callback))

    }

    /***************************************************************************************************
     *
     * Update Tax
     */
    fun updateTax(context: Context,
                  
                  id: Int,
                  name: String,
                  rate: Float,
                  inclusive_type: String,
                  callback: UpdateDataInterface){
        val deviceKey:String?
        val agent:String?
        val tax = CreateTax(name, rate, inclusive_type, 1, false, "subtotal",1)
        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        // The id goes as the path argument and the whole body is sent again, so an update must
        // supply name, rate and inclusive_type even when only one of them changes.
        val call = service.updateTax(deviceKey, agent, id, tax)
        call.enqueue(UpdateTaxCallback(callback))
    }

    /***************************************************************************************************
     *
     * Update Discount
     */
    fun updateDiscount(context: Context,
                       id: Int,
                       name: String,
                       type: String,
                       rate: Float,
                        callback: UpdateDataInterface
        ) {

        val deviceKey:String?
        val agent:String?

        val body = CreateDiscount(name,
                                  1,
                              type,
                             rate)

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        // Like updateTax, this resends the full body built by the same model used for creation,
        // with the fixed 1 in second place.
        val call = service.updateDiscount(deviceKey, agent, id, body)
        call.enqueue(UpdateDiscountCallback(callback))
    }

    /******************************************************************************************************
     *
     * Update Category
     */
    fun updateCategory(context: Context,
                       id: Int,
                       name: String,
                        callback: UpdateDataInterface
        ){
        val deviceKey:String?
        val agent:String?

        val category = CreateCategory(name, 1)

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        // The category update sends the same one-name body as createCategory, with the id as the
        // path argument.
        val call = service.updateCategory(deviceKey, agent, id, category)
        call.enqueue(UpdateCategoryCallback(callback))
    }

    /******************************************************************************************************
     *
     * Delete Category
     */
    fun deleteCategory(context: Context,
                       id: Int,
                       callback: DeleteDataInterface){

        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        // Category deletion sends only the id. Its result goes to a DeleteDataInterface, the same
        // type that activateDiscountTax uses.
        val call = service.deleteCategory(deviceKey, agent, id)
        call.enqueue(DeleteCategoryCallback(callback))
    }

    /******************************************************************************************************
     *
     * Activate/de-activate Discount Tax
     */
    fun activateDiscountTax(context: Context, type: String, id: Int, active: Int, callback: DeleteDataInterface){
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        // active is wrapped as DeActivate's only value and sent as given. This method does not
        // restrict it to particular numbers, so one body shape serves both switching on and
        // switching off.
        val activate = DeActivate(active)
        agent = SupportUtils.userAgent(context)

        // This goes through service.activate. The type argument is passed through, so one
        // method serves both discounts and taxes.
        val call = service.activate(deviceKey, agent, type, id, activate)
        call.enqueue(ActivateDiscountTaxCallback(callback))
    }

    /******************************************************************************************************
     *
     * Get Category by ID
     */
    fun getCategoryByID(context: Context, id: Int, callback: GetDataInterface){
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        // The by-id lookups for categories, discounts and taxes all report to a GetDataInterface,
        // each through its own adapter.
        val call = service.getCategoryByID(deviceKey, agent, id)
        call.enqueue(GetCategoryByIDCallback(callback))
    }

    /******************************************************************************************************
     *
     * Get Discount by ID
     */
    fun getDiscountByID(context: Context, id: Int, callback: GetDataInterface){
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        val call = service.getDiscountByID(deviceKey, agent, id)
        call.enqueue(GetDiscountByIDCallback(callback))

    }

    /****************************************************************************************************
     *
     * Get Tax by ID
     */
    fun getTaxByID(context: Context, id: Int, callback: GetDataInterface){
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        val call = service.getTaxByID(deviceKey, agent, id)
        call.enqueue(GetTaxByIDCallback(callback))

    }

    /****************************************************************************************************
     *
     * Get Sales Report
     */
    fun getSalesReport(context: Context, startDate: String, endDate: String, callback: SalesReportInterface){
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!
        // The date format is a fixed literal sent as its own parameter. startDate and endDate are
        // forwarded untouched, so they must already be in the form the server expects.
        val pattern = "%Y-%M-%D"
        // The location is not a parameter. The report uses whatever SupportUtils.locationId
        // returns for this context.
        val location_id = SupportUtils.locationId(context)

        agent = SupportUtils.userAgent(context)

        val call = service.getSalesReport(deviceKey, agent, location_id, startDate, endDate, pattern)
        call.enqueue(GetSalesReportCallback(callback))

    }

    /****************************************************************************************************
     *
     * Get Merchant Customer
     */
    fun getMerchantCustomer(context: Context, callback: MerchantCustomerInterface){
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)


        // Only the key and agent are sent. There is no paging or search for customers in this
        // request.
        val call = service.getMerchantCustomer(deviceKey, agent)
        call.enqueue(GetMerchantCustomerCallback(callback))
    }

    /***************************************************************************************************
     *
     * Get Refund Report
     */
    fun getRefundReport(context: Context, startDate: String, endDate: String, callback: RefundReportInterface){
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        val pattern ="%Y-%M-%D"
        // Refunds use the same fixed date format and SupportUtils location as getSalesReport.
        val location_id = SupportUtils.locationId(context)

        val call = service.getRefundReport(deviceKey, agent, location_id, startDate, endDate, pattern)
        call.enqueue(GetRefundReportCallback(callback))
    }

    /***************************************************************************************************
     *
     * Get Tax Report
     */
    fun getTaxReport(context: Context, startDate: String, endDate: String, callback: TaxReportInterface){
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        val pattern = "%Y-%M-%D"

        // The tax report follows the same order: location, start date, end date, then the fixed
        // format.
        val location_id = SupportUtils.locationId(context)


        val call = service.getTaxReport(deviceKey, agent, location_id, startDate, endDate, pattern)
        call.enqueue(GetTaxReportCallback(callback))
    }

    /**************************************************************************************************
     *
     * Get Top Item
     */
    fun getTopItem(context: Context, path: String, startDate: String, endDate: String, callback: TopItemInterface){
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        agent = SupportUtils.userAgent(context)

        val pattern ="%Y-%M-%D"

        val location_id = SupportUtils.locationId(context)

        // path goes before the location and dates and is passed through untouched, so the caller
        // chooses what the top-item request asks for.
        val call = service.getTopSaleItem(deviceKey, agent, path, location_id, startDate, endDate, pattern)
        call.enqueue(GetTopItemCallback(callback))
    }

    /*************************************************************************************************
     *
     * Get Sale Trend
     */
    fun getSaleTrend(context: Context, startDate: String, endDate: String, page: Int, callback: TopItemInterface){
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        val dateFormat = "%Y-%M-%D"

        // A fresh map is built on every call, so createdAt and -1 never leak into caller state.
        // getPurchaseOrders, by contrast, writes into the caller's map.
        val params = HashMap<String, Any>()
        params["order_by"] = "createdAt"
        params["dir"] = -1


        val location_id = SupportUtils.locationId(context)
        agent = SupportUtils.userAgent(context)

        // The argument order differs from the other reports: the dates and format come before the
        // sort map, then page, with the location last.
        val call = service.getSalesTrend(deviceKey, agent, startDate, endDate, dateFormat, params, page, location_id)
        call.enqueue(GetSaleTrendCallback(callback))

    }


    fun getLocationSalesReport(context: Context, page: Int, startDate: String, endDate: String, callback: LocationSalesReportInterface){
        // From here on, most methods call initialization or initializationWeb themselves before
        // building the call. getSupplierList, getInventoryItemsList and the URL-based uploadFile
        // do not.
        initialization()
        val deviceKey:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!

        // The agent is read inline rather than into a variable. Unlike the other reports, no
        // location is sent, only the dates, the fixed format and the page.
        val call = service.getLocationSalesReport(deviceKey, SupportUtils.userAgent(context), startDate, endDate, "%Y-%M-%D", page)
        call.enqueue(GetLocationSalesReportCallback(callback))

    }

    fun getBatches(context: Context, inventoryId:Int, callback: BatchesInterface){
        initialization()
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!
        agent = SupportUtils.userAgent(context)
        val call = service.getBatchList(deviceKey,agent,inventoryId)
        // If getBatchList returns null, the safe call skips enqueue and the caller's callback
        // never fires.
        call?.enqueue(GetBatchesCallback(callback))

    }

    fun getItemBatchReport(context: Context,batchId:Int,callback: BatchReportInterface){
        initialization()
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!
        agent = SupportUtils.userAgent(context)
        val call = service.getBatchReport(deviceKey,agent,batchId)
        // The same safe call applies here. A null call from getBatchReport means nothing is
        // enqueued and no result is delivered.
        call?.enqueue(GetItemBatchReportCallback(callback))
    }

    fun getSupplierList(context: Context, page: Int, search: String, callback: SupplierInterface){
        val deviceKey:String?
        val agent:String?
        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!
        agent = SupportUtils.userAgent(context)
        // This relies on an earlier initialization. The search text, page and fixed size 20 follow
        // the key and agent.
        val call = service.getMerchantSupplierList(deviceKey,agent,search,page,20)
        call.enqueue(GetSupplierListCallback(callback))

    }

    fun getInventoryItemsList(context: Context, search: String, location_id: Int, page: Int, callback: InventoryItemsInterface){
        val deviceKey:String?
        val agent:String?
        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!
        agent = SupportUtils.userAgent(context)
        // Here search comes before location_id, whereas searchByName puts its text ahead of the
        // key and agent.
        val call = service.getInventoryItems(deviceKey,agent,search,location_id,page,20)
        call.enqueue(GetInventoryItemsListCallback(callback))

    }

    /**
     * The body is sent through createPurchaseOrderV2 unchanged.
     */
    fun createPurchase(context: Context, data: CreatePurchaseOrderModel, callback: CreatePurchaseInterface){
        // Setting the service to the API host first means a preceding web-backed call cannot
        // redirect the purchase order request.
        initialization()
        val deviceKey:String?
        val agent:String?
        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!
        agent = SupportUtils.userAgent(context)
        val call = service.createPurchaseOrderV2(deviceKey,agent,data)
        call.enqueue(CreatePurchaseCallback(callback))
    }

    fun getPurchaseOrders(context: Context, params: HashMap<String, Any>, page: Int, locationId: Int, callback: GetPurchaseOrdersInterface){
        initialization()
        val deviceKey : String?
        val agent : String ?
        val sharedPreferences = context.getSharedPreferences("key", Context.MODE_PRIVATE)
        deviceKey = sharedPreferences.getString("key", "key")!!
        agent = SupportUtils.userAgent(context)
        // This writes into the caller's map before sending. Any order_by or dir the caller set is
        // overwritten with id and -1, and those entries stay in the map after this returns, so
        // reusing the map carries them into later calls.
        params["order_by"] = "id"
        params["dir"] = -1

        // locationId is sent separately from the filter map, and the page size is fixed at 20.
        val call = service.getPurchaseOrders(deviceKey, agent, locationId, params, page, 20)
        call.enqueue(GetPurchaseOrdersCallback(callback))
    }

    fun fetchPurchaseOrder(context: Context, id: Long, callback: FetchPurchaseOrderCallback){
        initialization()
        val deviceKey : String?
        val agent : String ?
        val sharedPreferences = context.getSharedPreferences("key", Context.MODE_PRIVATE)
        deviceKey = sharedPreferences.getString("key", "key")!!
        agent = SupportUtils.userAgent(context)

        // Purchase order ids are Long here and in the status update, while most other lookups in
        // this class take Int ids.
        val call = service.fetchPurchaseOrder(deviceKey, agent, id)
        call.enqueue(FetchPurchaseOrderCallbackAdapter(callback))
    }

    fun updatePurchaseOrderStatus(context: Context, id: Long, status: PurchaseOrderUpdateModel, callback: UpdatePurchaseInterface){
        initialization()
        val deviceKey : String?
        val agent : String ?
        val sharedPreferences = context.getSharedPreferences("key", Context.MODE_PRIVATE)
        deviceKey = sharedPreferences.getString("key", "key")!!
        agent = SupportUtils.userAgent(context)

        // The status model is sent as given. No check of the requested status happens on the
        // device.
        val call = service.updatePurchaseOrderStatus(deviceKey, agent, id, status)
        call.enqueue(UpdatePurchaseOrderStatusCallback(callback))
    }

    fun transferPurchaseOrder(context: Context, transferOrder: TransferOrder, callback: TransferOrderCallback){
        initialization()
        val deviceKey : String?
        val agent : String ?
        val sharedPreferences = context.getSharedPreferences("key", Context.MODE_PRIVATE)
        deviceKey = sharedPreferences.getString("key", "key")!!
        agent = SupportUtils.userAgent(context)

        // The transfer order body is forwarded whole, and the result arrives through
        // TransferPurchaseOrderCallback.
        val call = service.transferOrder(deviceKey, agent, transferOrder)
        call.enqueue(TransferPurchaseOrderCallback(callback))
    }

    fun getTransferOrderDetails(context: Context, transferOrderId: Long, callback: GRNDetailsCallback){
        initialization()
        val deviceKey : String?
        val agent : String ?
        val sharedPreferences = context.getSharedPreferences("key", Context.MODE_PRIVATE)
        deviceKey = sharedPreferences.getString("key", "key")!!
        agent = SupportUtils.userAgent(context)

        // The id names a transfer order, and the details are delivered to a GRNDetailsCallback.
        val call = service.getTransferOrderDetails(deviceKey, agent, transferOrderId)
        call.enqueue(GetTransferOrderDetailsCallback(callback))
    }

    fun makePurchaseOrderPayment(context: Context, grnPaymentModel: GRNPaymentModel, makePaymentCallback: MakePaymentCallback){
        initialization()
        val deviceKey : String?
        val agent : String ?
        val sharedPreferences = context.getSharedPreferences("key", Context.MODE_PRIVATE)
        deviceKey = sharedPreferences.getString("key", "key")!!
        agent = SupportUtils.userAgent(context)

        // The payment model is forwarded unchanged, and the outcome goes to the caller's
        // MakePaymentCallback.
        val call = service.makePurchaseOrderPayment(deviceKey, agent, grnPaymentModel)
        call.enqueue(MakePurchaseOrderPaymentCallback(makePaymentCallback))
    }

    fun getGRNPayments(context: Context, params: HashMap<String, Any>, callback: GRNPaymentsCallback){
        initialization()
        val deviceKey : String?
        val agent : String ?
        val sharedPreferences = context.getSharedPreferences("key", Context.MODE_PRIVATE)
        deviceKey = sharedPreferences.getString("key", "key")!!
        agent = SupportUtils.userAgent(context)

        // The params map is forwarded without the sort keys that getPurchaseOrders adds, so
        // ordering is whatever the caller put in it.
        val call = service.getGRNPayments(deviceKey, agent, params)
        call.enqueue(GetGRNPaymentsCallback(callback))
    }

    fun generateInvoice(context: Context, grnInvoice: GRNInvoice, callback: UpdateInvoiceCallback){
        initialization()
        val deviceKey : String?
        val agent : String ?
        val sharedPreferences = context.getSharedPreferences("key", Context.MODE_PRIVATE)
        deviceKey = sharedPreferences.getString("key", "key")!!
        agent = SupportUtils.userAgent(context)

        // generateInvoice and updateInvoice both report to an UpdateInvoiceCallback, each through
        // a different adapter.
        val call = service.generateInvoice(deviceKey, agent, grnInvoice)
        call.enqueue(GenerateInvoiceCallback(callback))
    }

    fun updateInvoice(context: Context, billId: Long, updateInvoiceModel: UpdateInvoiceModel, callback: UpdateInvoiceCallback){
        initialization()
        val deviceKey : String?
        val agent : String ?
        val sharedPreferences = context.getSharedPreferences("key", Context.MODE_PRIVATE)
        deviceKey = sharedPreferences.getString("key", "key")!!
        agent = SupportUtils.userAgent(context)

        // billId is a Long and goes as the path argument, followed by the update model.
        val call = service.updateInvoice(deviceKey, agent, billId, updateInvoiceModel)
        call.enqueue(UpdateInvoiceCallbackAdapter(callback))
    }

    fun getInvoiceURL(context: Context, fileName: String, invoiceURLCallback: InvoiceURLCallback){
        // This switches the instance to the web service. A method called afterwards that does not
        // set the service itself, such as login or searchByName, also goes to the web host.
        initializationWeb()
        val deviceKey : String?
        val agent : String ?
        val sharedPreferences = context.getSharedPreferences("key", Context.MODE_PRIVATE)
        deviceKey = sharedPreferences.getString("key", "key")!!
        agent = SupportUtils.userAgent(context)

        // fileName is forwarded unchanged, and the resulting URL reaches the caller through
        // GetInvoiceURLCallback.
        val call = service.getInvoiceURL(deviceKey, agent, fileName)
        call.enqueue(GetInvoiceURLCallback(invoiceURLCallback))
    }

    fun uploadFile(context: Context, body: MultipartBody.Part, callback: FileUploadInterface){
        // This uses the web service, unlike uploadImage, which sends its multipart part through
        // whatever service is current.
        initializationWeb()
        val deviceKey : String?
        val agent : String ?
        val sharedPreferences = context.getSharedPreferences("key", Context.MODE_PRIVATE)
        deviceKey = sharedPreferences.getString("key", "key")!!
        agent = SupportUtils.userAgent(context)

        // The multipart part built by the caller is sent as the invoice file, with the key and
        // agent alongside.
        val call = service.uploadInvoiceFile(deviceKey, agent, body)
        call.enqueue(UploadFileCallback(callback))
    }

    fun getFolders(context: Context, page: Int, callback: GetFoldersInterface){
        initialization()
        val deviceKey : String?
        val agent : String ?
        val sharedPreferences = context.getSharedPreferences("key", Context.MODE_PRIVATE)
        deviceKey = sharedPreferences.getString("key", "key")!!
        agent = SupportUtils.userAgent(context)
        // Folders, documents, files and fields all page with a fixed size of 20 on the API
        // service. Only the uploads and getFileUrl move to the web service.
        val call = service.getCategoryFolders(deviceKey, agent, page, 20)
        call.enqueue(GetFoldersCallback(callback))
    }

    fun getDocuments(context: Context, folderId: Int, page: Int, callback: GetDocumentsInterface){
        initialization()
        val deviceKey : String?
        val agent : String ?
        val sharedPreferences = context.getSharedPreferences("key", Context.MODE_PRIVATE)
        deviceKey = sharedPreferences.getString("key", "key")!!
        agent = SupportUtils.userAgent(context)
        // folderId selects the folder whose documents are listed, and it goes before the page and
        // size.
        val call = service.getFolderDocuments(deviceKey, agent, folderId, page, 20)
        call.enqueue(GetDocumentsCallback(callback))
    }

    fun createDocFolder(context: Context, request: CreateFolderRequest, callback: CreateFolderInterface){
        initialization()
        val deviceKey : String?
        val agent : String ?
        val sharedPreferences = context.getSharedPreferences("key", Context.MODE_PRIVATE)
        deviceKey = sharedPreferences.getString("key", "key")!!
        agent = SupportUtils.userAgent(context)
        // The folder request model is forwarded whole, with no checks on the device.
        val call = service.createDocumentFolder(deviceKey, agent, request)
        call.enqueue(CreateDocFolderCallback(callback))
    }

    fun getFilesFromDocument(context: Context, documentId: Int, page: Int, callback: GetFilesInterface){
        initialization()
        val deviceKey : String?
        val agent : String ?
        val sharedPreferences = context.getSharedPreferences("key", Context.MODE_PRIVATE)
        deviceKey = sharedPreferences.getString("key", "key")!!
        agent = SupportUtils.userAgent(context)
        // documentId selects whose files are listed, paged with the same fixed size of 20.
        val call = service.getDocumentFiles(deviceKey, agent, documentId, page, 20)
        call.enqueue(GetFilesFromDocumentCallback(callback))
    }

    fun uploadFilesSelected(context: Context, body: MultipartBody.Part, docId: RequestBody, callback: UploadSelectedFileInterface){
        initializationWeb()
        val deviceKey : String?
        val agent : String ?
        val sharedPreferences = context.getSharedPreferences("key", Context.MODE_PRIVATE)
        deviceKey = sharedPreferences.getString("key", "key")!!
        agent = SupportUtils.userAgent(context)
        // docId is a separate RequestBody sent alongside the file part on the web service. The
        // caller builds both.
        val call = service.uploadDocumentFile(deviceKey, agent, body, docId)
        call.enqueue(UploadFilesSelectedCallback(callback))
    }

    fun getDocumentFields(context: Context, folderId: Int, page: Int, callback: GetFieldsInterface){
        initialization()
        val deviceKey : String?
        val agent : String ?
        val sharedPreferences = context.getSharedPreferences("key", Context.MODE_PRIVATE)
        deviceKey = sharedPreferences.getString("key", "key")!!
        agent = SupportUtils.userAgent(context)
        // Fields are listed per folder, not per document, using the same folderId, page and size
        // 20 layout as getDocuments.
        val call = service.getFolderFields(deviceKey, agent, folderId, page, 20)
        call.enqueue(GetDocumentFieldsCallback(callback))
    }

    fun createDocument(context: Context, data: CreateDocumentRequest, callback: CreateDocInterface){
        initialization()
        val deviceKey : String?
        val agent : String ?
        val sharedPreferences = context.getSharedPreferences("key", Context.MODE_PRIVATE)
        deviceKey = sharedPreferences.getString("key", "key")!!
        agent = SupportUtils.userAgent(context)
        // The document request model is sent whole, and the outcome goes to the caller's
        // CreateDocInterface.
        val call = service.createDocument(deviceKey, agent, data)
        call.enqueue(CreateDocumentCallback(callback))
    }

    fun createFields(context: Context, data: CreateFieldRequest, callback: CreateFieldInterface){
        initialization()
        val deviceKey : String?
        val agent : String ?
        val sharedPreferences = context.getSharedPreferences("key", Context.MODE_PRIVATE)
        deviceKey = sharedPreferences.getString("key", "key")!!
        agent = SupportUtils.userAgent(context)
        // Creating fields and editing them both report to a CreateFieldInterface, each through its
        // own adapter.
        val call = service.createFolderFields(deviceKey, agent, data)
        call.enqueue(CreateFieldsCallback(callback))
    }

    fun getReportDetails(context: Context, startDate: String, endDate: String, callback: ReportInterface){
        initialization()
        val deviceKey:String?
        val agent:String?

        val sharedPref= context.getSharedPreferences("key",Context.MODE_PRIVATE)
        deviceKey = sharedPref.getString("key","key")!!
        val pattern = "%Y-%M-%D"
        // This report uses the same fixed format and SupportUtils location as getSalesReport, but
        // the service is set first.
        val location_id = SupportUtils.locationId(context)

        agent = SupportUtils.userAgent(context)

        val call = service.getReport(deviceKey, agent, location_id, startDate, endDate, pattern)
        call.enqueue(GetReportDetailsCallback(callback))
    }

    fun editFolderFields(context: Context, data: CreateFieldRequest, fieldId: Int, callback: CreateFieldInterface){
        initialization()
        val deviceKey : String?
        val agent : String ?
        val sharedPreferences = context.getSharedPreferences("key", Context.MODE_PRIVATE)
        deviceKey = sharedPreferences.getString("key", "key")!!
        agent = SupportUtils.userAgent(context)

        // Here the body comes before fieldId, whereas the update methods above put the id before
        // the body.
        val call = service.editFields(deviceKey, agent, data, fieldId)
        call.enqueue(EditFolderFieldsCallback(callback))
    }

    fun getFileUrl(context: Context, data: GetFileUrlRequest, callback: GetFileUrlInterface){
        initializationWeb()
        val deviceKey : String?
        val agent : String ?
        val sharedPreferences = context.getSharedPreferences("key", Context.MODE_PRIVATE)
        deviceKey = sharedPreferences.getString("key", "key")!!
        agent = SupportUtils.userAgent(context)
        // The file URL request goes to the web service and carries the request model as given.
        val call = service.getFileImageUrl(deviceKey, agent, data )
        call.enqueue(GetFileUrlCallback(callback))
    }

    fun deleteDocumentFile(context: Context, fileId: Int, callback: DeleteFileInterface){
        initialization()
        val deviceKey : String?
        val agent : String ?
        val sharedPreferences = context.getSharedPreferences("key", Context.MODE_PRIVATE)
        deviceKey = sharedPreferences.getString("key", "key")!!
        agent = SupportUtils.userAgent(context)

        // Only the file id is sent. The result goes to a DeleteFileInterface.
        val call = service.deleteFile(deviceKey, agent, fileId)
        call.enqueue(DeleteDocumentFileCallback(callback))
    }

    /**
     * This requests a temporary upload target for filename and fileType. Its result is what the
     * caller later hands to uploadFile(url, file, callback).
     */
    fun getUrl(context: Context, filename: String, fileType: String, callback: TemporaryInterface){
        initialization()
        val deviceKey : String?
        val sharedPreferences = context.getSharedPreferences("key", Context.MODE_PRIVATE)
        deviceKey = sharedPreferences.getString("key", "key")!!

        // filename and fileType are forwarded unchanged, with the agent read inline.
        val call = service.temporaryUpload(deviceKey, SupportUtils.userAgent(context), filename, fileType)
        call.enqueue(GetUrlCallback(callback))
    }

    /**
     * url is the full target URL and goes straight to service.uploadFile; the baseUrl property is
     * not changed. No device key or agent is sent.
     * The request goes through whichever service the last initialization step built.
     */
    fun uploadFile(url: String, file: RequestBody, callback: UploadInterface){

        // This is the only request built without reading preferences, so it works without a stored
        // key. It still needs the service to have been set by an earlier call.
        val call = service.uploadFile(url, file)
        call.enqueue(UploadFileUrlCallback(callback))
    }

    fun downloadS3File(context: Context, filePath: String, s3DownloadCallback: S3DownloadCallback){
        initialization()
        val deviceKey : String?
        val sharedPreferences = context.getSharedPreferences("key", Context.MODE_PRIVATE)
        deviceKey = sharedPreferences.getString("key", "key")!!

        // filePath is forwarded unchanged to the API service, and the download result goes to the
        // caller's S3DownloadCallback.
        val call = service.downloadS3File(deviceKey, SupportUtils.userAgent(context) ,filePath)
        call.enqueue(DownloadS3FileCallback(s3DownloadCallback))
    }

    fun getPaymentMethods(context: Context, paymentMethodCallback: PaymentMethodCallback){
        initialization()
        val deviceKey : String?
        val sharedPreferences = context.getSharedPreferences("key", Context.MODE_PRIVATE)
        deviceKey = sharedPreferences.getString("key", "key")!!

        // Only the key and agent are sent, and the available payment methods come back through
        // GetPaymentMethodsCallback.
        val call = service.getPaymentMethods(deviceKey, SupportUtils.userAgent(context))
        call.enqueue(GetPaymentMethodsCallback(paymentMethodCallback))
    }
}
