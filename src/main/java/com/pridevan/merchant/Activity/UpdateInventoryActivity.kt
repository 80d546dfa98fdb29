/*
 * Shows an editing screen for one product variation and its inventory record at the current
 * location. onCreate loads the variation first and then, if an inventory id was passed in, loads
 * that inventory. If the inventory belongs to this location, its values fill the form; otherwise
 * createInventoryFlag marks that a new record is needed. Both paths schedule loadTaxes, which
 * builds the tax checklist from taxList and collects the user's choices in mTax. Submitting may
 * update the variation first and then calls createInventory, which creates or updates the record
 * and returns to VariationActivity on success; a connectivity receiver, registered only between
 * onResume and onPause, swaps the idle and active layouts.
 */
package com.pridevan.merchant.Activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.zxing.integration.android.IntentIntegrator
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.Interface.GetInventoryInterface
import com.pridevan.merchant.Endpoint.Interface.GetVariationInterface
import com.pridevan.merchant.Endpoint.Interface.InventoryInterface
import com.pridevan.merchant.Endpoint.Interface.UpdateInventoryInterface
import com.pridevan.merchant.Endpoint.Interface.UpdateVariationInterface
import com.pridevan.merchant.R
import com.pridevan.merchant.Adapter.DemoAdapter
import com.pridevan.merchant.Adapter.Helper
import com.pridevan.merchant.Adapter.Interface.CheckDiscountInterface
import com.pridevan.merchant.Endpoint.ApiModel.TaxModel
import com.pridevan.merchant.Interface.TaxInterface
import com.pridevan.merchant.Utilities.SupportUtils
import com.weiwangcn.betterspinner.library.BetterSpinner

import java.util.Locale

import kotlin.math.roundToInt
import kotlin.math.roundToLong

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Response

class UpdateInventoryActivity : AppCompatActivity() {
    lateinit var mIdleState: LinearLayout
    lateinit var mActiveState: LinearLayout
    lateinit var mConnectionState: Button

    // network check variable
    lateinit var networkReceiver: BroadcastReceiver
    lateinit var mVariationItemCreateName: EditText
    lateinit var mVariationItemSku: EditText
    lateinit var mVariationItemBarcode: EditText
    lateinit var mVariationItemBarcodeScanner: ImageButton
    lateinit var mVariationItemPrice: EditText
    lateinit var mVariationItemBuyPrice: EditText
    lateinit var mVariationItemStock: EditText
    lateinit var mVariationItemStockAlert: EditText
    lateinit var mVariationItemPriceType: BetterSpinner
    lateinit var mVariationItemSubmit: Button
    lateinit var mVariationItemSubmitProgress: RelativeLayout
    lateinit var mStockTile : TextView
    lateinit var mTaxList : ListView
    lateinit var mUpdateProgress : LinearLayout
    lateinit var mVariationCreateLayout : LinearLayout
    lateinit var mNoTax : TextView

    /**
     * True when no inventory exists for this location. It is set only in the load callbacks and
     * picks create or update in createInventory, so it stays false (the update path) until those
     * callbacks have run.
     */
    var createInventoryFlag = false
    /**
     * Set in initialize from the stored item permissions. When true, submit sends updateVariation
     * before the inventory request; when false, the name, SKU and barcode inputs are disabled.
     */
    var hasVariationCreate = false
    /**
     * Filled from the variation's itemId when getVariation succeeds and passed to updateVariation;
     * it is still 0 until that response arrives.
     */
    var itemIdVar : Int = 0
    var api = Api()
    var mContext: Context = this
    /**
     * Index into mPriceType, where 0 is Fixed and 1 is Variable. It is written by the loaded
     * pricingType or by a spinner click, and submit reads it.
     */
    var mPriceTypeSpinnerPosition = 0
    var mPriceType = ArrayList<String>()
    var mData = ArrayList<JSONObject>()
    /**
     * Tax ids already attached to the loaded inventory, with duplicates skipped. It is filled
     * before loadTaxes runs and handed to DemoAdapter with the tax list.
     */
    var taxList: ArrayList<Int> = ArrayList()
    var show = false
    /**
     * Ids the user has checked, added and removed only through the adapter callbacks. It is sent
     * with both the create and the update inventory request, and cleared in onDestroy.
     */
    var mTax = ArrayList<Int>()

    /**
     * Request code that onRequestPermissionsResult matches to recognise the camera permission
     * answer.
     */
    val ZXING_CAMERA_PERMISSION = 1
    /**
     * Created on the main thread, so loadTaxes runs there and may touch views.
     */
    var adapterHandler: Handler = Handler()

    /**
     * Fetches taxes, keeps the active ones and binds them to mTaxList; an empty result shows
     * mNoTax instead of the list. It is posted 500 ms after the inventory decision, so taxList is
     * already filled when the adapter is built.
     */
    var loadTaxes: Runnable = object : Runnable {
        override fun run() {
            try {
                api.getTaxes(mContext,"",1,object : TaxInterface{
                    override fun success(response: Response<TaxModel>) {
                        try {
                            // A null body, data or taxes throws here; the catch below covers only
                            // JSONException.
                            val taxes = response.body()!!.data!!.taxes!!
                            if (taxes.isNotEmpty()) {
                                val selectedData = ArrayList<TaxModel.Data.Taxes>()
                                selectedData.clear()
                                for (j in taxes.indices) {
                                    val tax = taxes[j]!!
                                    // A null isActive counts as inactive, because only an exact
                                    // true passes.
                                    if (tax.isActive == true) {
                                        selectedData.add(tax)
                                    }
                                    // The adapter is rebuilt on every pass with the growing
                                    // selectedData, so after the last pass it covers every active
                                    // tax.
                                    mTaxList.adapter = DemoAdapter(mContext, selectedData, taxList,object : CheckDiscountInterface{
                                        override fun checked(id: String) {
                                            // Ids arrive as strings. The contains check keeps each
                                            // id at most once even if checked is reported again.
                                            if (!mTax.contains(id.toInt())){
                                                mTax.add(id.toInt())
                                            }
                                        }

                                        override fun unchecked(id: String) {
                                            if (mTax.contains(id.toInt())){
                                                // remove with an Int removes that value, not an
                                                // index, because Kotlin's index form is removeAt;
                                                // unchecking tax 5 drops the id 5 wherever it sits.
                                                mTax.remove(id.toInt())
                                            }
                                        }

                                    })
                                    Helper().getListViewSize(mTaxList)
                                }
                            }else{
                                mNoTax.visibility = View.VISIBLE
                                mTaxList.visibility = View.GONE
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }

                    override fun failed(response: Response<TaxModel>) {
                        Toast.makeText(mContext,"Some thing went wrong, Please try after sometime...",Toast.LENGTH_LONG).show()
                    }

                    override fun error(){
                        Toast.makeText(mContext,"Some thing went wrong, Please try after sometime...",Toast.LENGTH_LONG).show()
                    }
                })
                // This runs as soon as the request is issued, not when the taxes arrive.
                mUpdateProgress.visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
        /**
         * initialize must run first because every later step uses its views and the initialized
         * api, and mPriceType must hold both entries before its adapter is built.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_inventory)
        initialize()
        mPriceType.add("Fixed")
        mPriceType.add("Variable")
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            startActivity(Intent(mContext,VariationActivity::class.java))
            finish()
        }
        // The id travels as a string and is turned into an Int at each use. A missing extra
        // becomes "null", and its toInt throws inside the try below, so nothing loads.
        val variationId = intent.getStringExtra("id")
        val locationId = SupportUtils.locationId(mContext)
        // Stays 0 when the extra is missing or not numeric, and 0 is read below as no existing
        // inventory.
        var inventoryId = 0
        try{
            show = intent.getBooleanExtra("show",false)
        }catch (e : Exception){
        }
        // This only reveals the stock title and input; nothing here hides them.
        if (show){
            mStockTile.visibility = View.VISIBLE
            mVariationItemStock.visibility = View.VISIBLE
        }
        try {
            inventoryId = intent.getStringExtra("inventoryId")!!.toInt()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        try {
            // On success, fills the name, SKU and barcode, records itemIdVar, then either loads
            // the inventory or goes straight to create mode.
            api.getVariation(mContext,variationId.toString().toInt(),object : GetVariationInterface{
                override fun success(response: Response<ResponseBody>) {
                    val json = JSONObject(response.body()?.string())
                    val data = json.getJSONObject("data")
                    val variation = data.getJSONObject("variation")
                    val name = variation.getString("name")
                    val item = variation.get("itemId")
                    itemIdVar = item.toString().toInt()
                    val sku = variation.getString("sku")
                    val barCode = variation.getString("barcode")
                    mVariationItemCreateName.setText(name)
                    mVariationItemSku.setText(sku)
                    mVariationItemBarcode.setText(barCode)
                    // A known inventory id means the record may be updated, but only if it belongs
                    // to this location.
                    if (inventoryId != 0){
                        api.getInventory(mContext,inventoryId,object : GetInventoryInterface{
                            override fun success(response: Response<ResponseBody>) {
                                try {
                                    val json = JSONObject(response.body()?.string())
                                    val data = json.getJSONObject("data")
                                    val inventory = data.getJSONObject("inventory")
                                    val inventoryLocationId = inventory.get("locationId")
                                    // Compares the stored location with the inventory's. For
                                    // example, stored 3 and inventory 3 fills the form for an
                                    // update; inventory 5 sets create mode, so submit makes a new
                                    // record for location 3 instead of changing location 5's.
                                    if (locationId == inventoryLocationId.toString().toInt()) {
                                        createInventoryFlag = false
                                        val priceType = inventory.getString("pricingType")
                                        mVariationItemPriceType.setText(priceType)
                                        // The match ignores case, so "Fixed" or "FIXED" gives 0
                                        // and any other value, such as "variable", gives 1.
                                        if (priceType.lowercase(Locale.getDefault()) == "fixed") {
                                            mPriceTypeSpinnerPosition = 0
                                        } else {
                                            mPriceTypeSpinnerPosition = 1
                                        }
                                        // buyingPrice is optional here. If it is missing, the
                                        // field stays empty and submit will demand it.
                                        if(inventory.has("buyingPrice")){
                                            val buyPrice = inventory.get("buyingPrice")
                                            mVariationItemBuyPrice.setText(buyPrice.toString())
                                        }
                                        // The text was already set above; what submit actually
                                        // reads is mPriceTypeSpinnerPosition.
                                        mVariationItemPriceType.setSelection(mPriceTypeSpinnerPosition)
                                        val price = inventory.get("price")
                                        try{
                                            // getJSONArray throws when there is no tax key. The
                                            // local catch lets the remaining fields still fill in.
                                            val inventoryTax = inventory.getJSONArray("tax")
                                            if (inventoryTax.length() > 0){
                                                for (i in 0 until inventoryTax.length()){
                                                    val taxId = inventoryTax.getJSONObject(i).get("id").toString().toInt()
                                                    if (!taxList.contains(taxId)){
                                                        taxList.add(taxId)
                                                    }
                                                }
                                            }
                                        }catch (e : JSONException){
                                            e.printStackTrace()
                                        }
                                        // These keys are required. A missing one throws
                                        // JSONException and skips the rest of this block,
                                        // including the tax load scheduled below.
                                        val stockAlert = inventory.get("inventoryAlertThreshold")
                                        val stock = inventory.get("quantityAvailable")
                                        mVariationItemPrice.setText(price.toString())
                                        mVariationItemStock.setText(stock.toString())

                                        mVariationItemStockAlert.setText(stockAlert.toString())
                                    } else {
                                        createInventoryFlag = true
                                    }
                                    // Removing first leaves at most one pending loadTaxes if both
                                    // branches or repeated callbacks schedule it.
                                    adapterHandler.removeCallbacks(loadTaxes)
                                    adapterHandler.postDelayed(loadTaxes, 500)
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }

                            override fun failed(response: Response<ResponseBody>) {
                                mUpdateProgress.visibility = View.GONE
                                Toast.makeText(mContext,"Some thing went wrong, Please try after sometime...",Toast.LENGTH_LONG).show()
                            }

                        })
                    }else{
                        // Without an inventory id, submit will always create a record.
                        createInventoryFlag = true
                        adapterHandler.removeCallbacks(loadTaxes)
                        adapterHandler.postDelayed(loadTaxes, 500)
                    }
                }

                override fun failed(response: Response<ResponseBody>) {
                    mUpdateProgress.visibility = View.GONE
                    Toast.makeText(mContext,"Some thing went wrong, Please try after sometime...",Toast.LENGTH_LONG).show()
                }

            })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        // The dropdown offers exactly the two mPriceType entries, and a click stores the chosen
        // index.
        val priceTypeAdapter = ArrayAdapter(this,android.R.layout.simple_dropdown_item_1line, mPriceType)
        mVariationItemPriceType.setAdapter(priceTypeAdapter)
        mVariationItemPriceType.setOnItemClickListener { _, _, position, _ ->
            mPriceTypeSpinnerPosition = position
        }

        // Hides the form, starts the ZXing scan and closes the keyboard; the scanned text comes
        // back through onActivityResult.
        mVariationItemBarcodeScanner.setOnClickListener {
            mVariationCreateLayout.visibility = View.GONE
            val intentIntegrator = IntentIntegrator(this@UpdateInventoryActivity)
            intentIntegrator.setPrompt("scan a barcode")
            intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
            intentIntegrator.setCameraId(0) //0 for back camera and 1 for front camera
            intentIntegrator.setCaptureActivity(CaptureActivityPortrait::class.java) //launching vertical capture activity class.
            intentIntegrator.setOrientationLocked(false)
            intentIntegrator.initiateScan()
            val inputMethodManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(mVariationItemBarcodeScanner.windowToken, 0)
        }

        // The camera permission is asked for at screen start, before any scan, when it is not yet
        // granted.
        if (ContextCompat.checkSelfPermission(this@UpdateInventoryActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this@UpdateInventoryActivity, arrayOf(Manifest.permission.CAMERA), ZXING_CAMERA_PERMISSION)
        }
        mVariationItemSubmit.setOnClickListener{
            val nameCreateItem = mVariationItemCreateName.text
            val skuCreateItem = mVariationItemSku.text
            val barcodeCreateItem = mVariationItemBarcode.text
            // Taken by index from the two-entry list, so it is always "Fixed" or "Variable".
            val priceTypeItem = mPriceType[mPriceTypeSpinnerPosition]
            val priceItem = mVariationItemPrice.text.toString()
            val buyPriceItem = mVariationItemBuyPrice.text.toString()
            val stockItem = mVariationItemStock.text.toString()
            var stockAlertItem = mVariationItemStockAlert.text.toString()

            // A blank alert becomes "0", so an input of "  " sends 0 and this field never fails
            // the check below.
            if (stockAlertItem.isBlank()) {
                stockAlertItem = "0"
            }

            try {
                // Name, SKU and prices only need to be non-empty, so whitespace-only text passes
                // them; stock must be non-blank.
                if (nameCreateItem.isNotEmpty() && skuCreateItem.isNotEmpty() && priceTypeItem.isNotEmpty() && priceItem.isNotEmpty() && buyPriceItem.isNotEmpty() && stockItem.isNotBlank() && stockAlertItem.isNotEmpty()) {
                    mVariationItemSubmitProgress.visibility = View.VISIBLE
                    // With create permission, the inventory request uses the variation id returned
                    // by the server; without it, the intent's id is used directly.
                    if (hasVariationCreate) {
                        api.updateVariation(mContext, nameCreateItem.toString(), variationId.toString().toInt(), itemIdVar, skuCreateItem.toString(),barcodeCreateItem.toString(), object : UpdateVariationInterface {
                            override fun success(response: Response<ResponseBody>) {
                                val json = JSONObject(response.body()?.string())
                                val data = json.getJSONObject("data")
                                val updatedVariation = data.getJSONObject("variation")
                                val updatedVariationId = updatedVariation["id"]
                                // The id comes back as Any from JSON, and createInventory converts
                                // it with toString().toInt().
                                createInventory(inventoryId,locationId,priceTypeItem,priceItem,buyPriceItem,stockItem,stockAlertItem,updatedVariationId)
                            }

                            override fun failed(response: Response<ResponseBody>) {
                                // Only SKU or barcode errors are shown, SKU first; other server
                                // errors produce no message, and the inventory step is not run.
                                try{
                                    val errorBody = response.errorBody()
                                    val json = JSONObject(errorBody?.string())
                                    val data = json.getJSONObject("data")
                                    val errors = data.getJSONObject("errors")
                                    if (errors.has("sku")) {
                                        Toast.makeText(mContext, errors.getString("sku"), Toast.LENGTH_SHORT).show()
                                    } else if (errors.has("barcode")) {
                                        Toast.makeText(mContext, errors["barcode"].toString(), Toast.LENGTH_SHORT).show()
                                    }
                                }catch (e : Exception){
                                    e.printStackTrace()
                                }
                            }

                        })
                    } else {
                        createInventory(inventoryId,locationId,priceTypeItem,priceItem,buyPriceItem,stockItem,stockAlertItem,variationId!!)
                    }
                    // Hides the overlay 500 ms after the requests are started, whatever the
                    // responses are.
                    Handler().postDelayed({ mVariationItemSubmitProgress.visibility = View.GONE }, 500)
                } else {
                    // Each empty field gets its own error, so several fields can be marked at
                    // once.
                    if (nameCreateItem.isBlank()) {
                        mVariationItemCreateName.error = resources.getText(R.string.enter_name)
                    }
                    if (skuCreateItem.isBlank()) {
                        mVariationItemSku.error = resources.getText(R.string.enter_sku)
                    }
                    if (priceTypeItem.isEmpty()) {
                        mVariationItemPriceType.error = resources.getString(R.string.enter_price_type)
                    }
                    if (priceItem.isBlank()) {
                        mVariationItemPrice.error = resources.getString(R.string.enter_price)
                    }
                    if (buyPriceItem.isBlank()) {
                        mVariationItemBuyPrice.error = resources.getString(R.string.enter_stock)
                    }
                    if (stockItem.isBlank()) {
                        mVariationItemStock.error = resources.getString(R.string.enter_stock)
                    }
                    if (stockAlertItem.isEmpty()) {
                        mVariationItemStockAlert.error = "Enter Low Stock Alert"
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Chooses create or update from createInventoryFlag. Stock and alert are parsed as doubles and
     * rounded, for example "12.6" to 13 and "2.5" to 3, to Int for create and Long for update;
     * text that is not a number throws NumberFormatException.
     */
    internal fun createInventory(inventoryId : Int, locationId : Int, priceTypeItem : String, priceItem : String, buyPriceItem : String,
                                 stockItem : String, stockAlertItem : String, variationId : Any){
        // A separate Api instance, initialized with initializationWeb, used only for the
        // notification call after a success.
        val notify = Api()
        notify.initializationWeb()
        if (createInventoryFlag) {
            if (createInventoryFlag) {
                api.createInventory(mContext,variationId.toString().toInt(),locationId,priceTypeItem,priceItem,buyPriceItem,stockItem.toDouble().roundToInt(),
                    stockAlertItem.toDouble().roundToInt(),mTax,object : InventoryInterface{
                        override fun success(response: Response<ResponseBody>) {
                            // On success, the screen goes back to VariationActivity and closes; on
                            // failure, a toast is shown and the form stays open for another try.
                            notify.notification(mContext)
                            startActivity(Intent(mContext,VariationActivity::class.java))
                            finish()
                        }

                        override fun failed(response: Response<ResponseBody>) {
                            Toast.makeText(mContext,"Failed", Toast.LENGTH_SHORT).show()
                        }

                    } )
            }
        } else {
            api.updateInventory(mContext,inventoryId,locationId,priceTypeItem,priceItem,buyPriceItem,stockItem.toDouble().roundToLong(),
                stockAlertItem.toDouble().roundToLong(),variationId.toString().toInt(),mTax,object : UpdateInventoryInterface{
                    override fun success(response: Response<ResponseBody>) {
                        notify.notification(mContext)
                        startActivity(Intent(mContext,VariationActivity::class.java))
                        finish()
                    }

                    override fun failed (response: Response<ResponseBody>){
                        Toast.makeText(mContext,"Failed", Toast.LENGTH_SHORT).show()
                    }
                } )
        }
    }

    /**
     * Empties the shared lists when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        mData.clear()
        mTax.clear()
        taxList.clear()
    }

    /**
     * Binds the views, builds the network receiver before onResume registers it, and initializes
     * api before onCreate makes any request.
     */
    private fun initialize(){
        mIdleState =  findViewById<View>(R.id.idle) as LinearLayout
        mActiveState = findViewById<View>(R.id.active) as LinearLayout
        mConnectionState = findViewById<View>(R.id.connection_retry) as Button
        network()
        mStockTile = findViewById(R.id.stock_text)
        mVariationItemCreateName = findViewById(R.id.update_variation_create_item_name)
        mVariationItemSku = findViewById(R.id.update_variation_create_item_sku)
        mVariationItemBarcode = findViewById(R.id.update_variation_create_item_barcode)
        mVariationItemBarcodeScanner = findViewById(R.id.update_variation_create_item_barcode_scan)
        mVariationItemPriceType = findViewById(R.id.update_variation_create_item_price_type)
        mVariationItemPrice = findViewById(R.id.update_variation_create_item_price)
        mVariationItemBuyPrice = findViewById(R.id.update_variation_create_item_buy_price)
        mVariationItemStock = findViewById(R.id.update_variation_create_item_stock)
        mVariationItemStockAlert = findViewById(R.id.update_variation_create_item_stock_alert)
        mVariationItemSubmit = findViewById(R.id.update_variation_dialog_item_submit)
        mVariationItemSubmitProgress = findViewById(R.id.update_variation_create_item_submit_progres)
        api.initialization()
        mUpdateProgress = findViewById(R.id.update_progress)
        mVariationCreateLayout = findViewById(R.id.update_variation_create_item_layout)
        mTaxList = findViewById(R.id.list)
        mNoTax = findViewById(R.id.no_tax)
        // Reads a JSON array of permission strings, such as ["create","edit"], which would enable
        // editing. A stored "[]", a missing value or unparsable text leaves the list empty.
        val itemPreferences = mContext.getSharedPreferences("item", Context.MODE_PRIVATE)
        var select = itemPreferences.getString("items", "")
        if (select == "[]") {
            select = ""
        }
        val gson = Gson()
        var listContent: ArrayList<String> = ArrayList()
        try {
            if (select!!.isNotEmpty()) {
                listContent = gson.fromJson(select, object : TypeToken<ArrayList<String>>() {}.type)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        if (listContent.contains("create")) {
            hasVariationCreate = true
        } else {
            // Without "create", the name, SKU, barcode and scanner cannot be changed and are
            // dimmed to 0.4 alpha. They still hold the server values, so validation still passes.
            hasVariationCreate = false
            mVariationItemSku.isEnabled = false
            mVariationItemBarcode.isEnabled = false
            mVariationItemBarcodeScanner.isEnabled = false
            mVariationItemCreateName.isEnabled = false
            mVariationItemCreateName.alpha = 0.4.toFloat()
            mVariationItemSku.alpha = 0.4.toFloat()
            mVariationItemBarcode.alpha = 0.4.toFloat()
        }
    }

    /**
     * Back always opens VariationActivity and finishes, the same as the toolbar arrow.
     */
    override fun onBackPressed() {
        startActivity(Intent(mContext,VariationActivity::class.java))
        finish()
    }

    /**
     * Unregistering here pairs with the registration in onResume; the receiver is only active
     * while the screen is in the foreground.
     */
    override fun onPause() {
        super.onPause()
        unregisterReceiver(networkReceiver)
    }

    override fun onResume() {
        super.onResume()
        isNetworkConnected()
        // The connectivity broadcast carries the networkInfo extra that the receiver from
        // network() reads.
        val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(networkReceiver, intentFilter)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // parseActivityResult returns null for other request codes, and contents is null when the
        // scan is cancelled; only real scan text reaches the barcode field.
        val intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (intentResult != null) {
            if (intentResult.contents != null) {
                val barcode = intentResult.contents
                updateBarcode(barcode)
            }
        }
    }

    fun updateBarcode(text: String) {
        mVariationItemBarcode.setText(text)
    }

    /**
     * A grant does nothing here; a denial or an empty result shows the toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            ZXING_CAMERA_PERMISSION -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }  else  {
                Toast.makeText(this@UpdateInventoryActivity, "Please grant camera permission to use the QR Scanner", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Broadcasts without extras are ignored. CONNECTED hides the idle layout and shows the active
     * one, and any other state does the reverse.
     */
    private fun network(){
        networkReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.extras != null){
                    val networkInfo = intent!!.extras!!["networkInfo"] as NetworkInfo
                    if (networkInfo.state === NetworkInfo.State.CONNECTED) {
                        updateState(View.GONE,View.VISIBLE )
                    } else {
                        updateState(View.VISIBLE,View.GONE)
                    }
                }
            }
        }
    }

    /**
     * The first argument is the idle visibility and the second is the active one.
     */
    private fun updateState(idle: Int, active: Int) {
        mIdleState.visibility = idle
        mActiveState.visibility = active
    }

    /**
     * Reports true while a connection is still being set up as well as once it is connected.
     */
    fun isNetworkConnected() : Boolean{
        val cm = mContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager?
        val activeNetwork = cm!!.activeNetworkInfo

        return activeNetwork != null && activeNetwork.isConnectedOrConnecting
    }
}
