/*
 * Screen that creates a variation for an item and then an inventory record for it at the current
 * location. The item id comes from the launching intent, and active taxes from the server fill a
 * checkable list. Tax ids the user ticks collect in mTax. On submit, the form is validated and
 * createVariation runs once. Its returned id is kept in createdVariationId, then createInventory
 * posts the stock and pricing, and a later submit with an id already stored skips straight to
 * createInventory. A connectivity receiver, registered in onResume and unregistered in onPause,
 * swaps idle and active layouts, and back or toolbar navigation returns to VariationActivity.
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
import android.widget.AdapterView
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

import com.google.zxing.integration.android.IntentIntegrator
import com.pridevan.merchant.Adapter.Helper
import com.pridevan.merchant.Adapter.Interface.CheckDiscountInterface
import com.pridevan.merchant.Adapter.InventoryTAxDiscountListAdapter
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.ApiModel.TaxModel
import com.pridevan.merchant.Endpoint.Interface.InventoryInterface
import com.pridevan.merchant.Endpoint.Interface.VariationInterface
import com.pridevan.merchant.Interface.TaxInterface
import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.SupportUtils
import com.weiwangcn.betterspinner.library.BetterSpinner

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

/**
 * Activity holding the form views, the selected tax ids and the id of the variation created so
 * far, shared between the submit listener and the API callbacks.
 */
class InventoryActivity : AppCompatActivity() {

    lateinit var mVariationItemCreateName: EditText
    lateinit var mVariationItemSku: EditText
    lateinit var mVariationItemBarcode: EditText
    lateinit var mVariationItemPrice: EditText
    lateinit var mVariationItemBuyPrice: EditText
    lateinit var mVariationItemStock: EditText
    lateinit var mVariationItemStockAlert: EditText
    lateinit var
            mVariationItemPriceType: BetterSpinner
    lateinit var
            mVariationItemBarcodeScanner: ImageButton
    lateinit var
            mVariationItemSubmit: Button

    lateinit var
            mVariationItemSubmitProgress: RelativeLayout

    /**
     * Stays null until createVariation succeeds; once set, each further submit skips variation
     * creation and only retries createInventory.
     */
    var createdVariationId: Int? = null;
    lateinit var mVariationCreateLayout: LinearLayout
    /**
     * Index into mPriceType chosen in the dropdown; it stays 0 ("Fixed") if the user never picks
     * an item.
     */
    var mPriceTypeSpinnerPosition: Int = 0
    lateinit var mIdleState: LinearLayout
    lateinit var mActiveState: LinearLayout
    lateinit var mConnectionState: Button
    lateinit var mTaxList: ListView
    lateinit var mSelectTax: TextView
    lateinit var mNoTax: TextView
    /**
     * Property initializers run at construction, so this refers to the activity itself and is
     * ready before onCreate.
     */
    var mContext: Context = this
    var api = Api()
    var mPriceType = ArrayList<String>()
    var mData = ArrayList<JSONObject>()
    /**
     * Ids of ticked taxes, kept without duplicates by the checked and unchecked callbacks and
     * passed unchanged to createInventory.
     */
    var mTax = ArrayList<Int>()
    lateinit var networkReceiver: BroadcastReceiver
    /**
     * Request code for the camera permission request, matched again in onRequestPermissionsResult.
     */
    val ZXING_CAMERA_PERMISSION = 1
    /**
     * Binds views, loads taxes and wires the dropdown, scanner and submit listeners, then requests
     * the camera permission if it is missing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inventory)
        // Falls back to 0 when the launching intent carries no item id.
        val mItemId = intent.getIntExtra("mCreatedItemId",0)
        initialize()
        // Insertion order defines the dropdown indexes, 0 for Fixed and 1 for Variable, which
        // mPriceTypeSpinnerPosition relies on.
        mPriceType.add("Fixed");
        mPriceType.add("Variable");

        /*-----------Window flag Full Screen----------*/
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Navigation returns explicitly to VariationActivity and closes this screen.
                startActivity(Intent(mContext, VariationActivity::class.java))
                finish()
            }
        })

        // ---------- get All Taxes from api ---- //
        try {
            api.getTaxes(mContext!!, "", 1, object :
                    TaxInterface {
                override fun success(response: retrofit2.Response<TaxModel>) {
                    try {
                        // Only taxes whose isActive is true are kept, so a response with three
                        // taxes of which one is inactive shows two rows.
                        response.body()!!.data!!.taxes!!.let {
                            if (it.size != 0) {
                                val data = ArrayList<TaxModel.Data.Taxes>()
                                data.clear()
                                for (i in it.indices) {
                                    val tax = it.get(i)!!
                                    if(tax.isActive==true) {
                                        data.add(tax)
                                    }
                                    // The adapter is rebuilt on each loop pass with the growing
                                    // list, so after the loop it shows every active tax collected.
                                    mTaxList!!.adapter = InventoryTAxDiscountListAdapter(mContext, data, object : CheckDiscountInterface {
                                        override fun checked(category: String) {
                                            // The adapter reports the tax id as a string; it is
                                            // parsed to Int, so "7" becomes 7 in mTax.
                                            if (!mTax.contains(category.toInt())) {
                                                mTax.add(category.toInt())
                                            }
                                        }

                                        override fun unchecked(category: String) {
                                            if (mTax.contains(category.toInt())) {
                                                mTax.remove(category.toInt())
                                            }
                                        }
                                    })
                                    Helper().getListViewSize(mTaxList)

                                }
                                // When the server returns taxes but none is active, the select-tax
                                // label is hidden.
                                if (data.size == 0) {
                                    mSelectTax.visibility = View.GONE
                                } else {
                                    mSelectTax.visibility = View.VISIBLE
                                }

                            } else {
                                // An empty tax list from the server hides the list and shows the
                                // no-tax message instead.
                                mTaxList!!.visibility = View.GONE
                                mNoTax.visibility = View.VISIBLE
                            }
                        }
                    } catch (e: JSONException) {
                        Toast.makeText(
                                mContext,
                                "Some thing went wrong, Please try after sometime...",
                                Toast.LENGTH_LONG
                        ).show()
                    }

                }

                // Failure and error callbacks both show the same generic toast and leave the tax
                // list unchanged.
                override fun failed(response: retrofit2.Response<TaxModel>) {
                    Toast.makeText(
                            mContext,
                            "Some thing went wrong, Please try after sometime...",
                            Toast.LENGTH_LONG
                    ).show()
                }

                override fun error() {
                    Toast.makeText(
                            mContext,
                            "Some thing went wrong, Please try after sometime...",
                            Toast.LENGTH_LONG
                    ).show()
                }

            })

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // ---------------------------------------------//
        val adapter = ArrayAdapter(this,
                android.R.layout.simple_dropdown_item_1line, mPriceType)
        // The dropdown is filled from mPriceType; its chosen position is what submit reads back.
        mVariationItemPriceType!!.setAdapter(adapter)
        mVariationItemPriceType!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                mPriceTypeSpinnerPosition = position
            }
        })

        // ----------------- barcode scanner button -----------------//
        mVariationItemBarcodeScanner!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                // ------------- Using intent integrator to bring the android devices camera ----------- //
                val intentIntegrator = IntentIntegrator(this@InventoryActivity)
                intentIntegrator.setPrompt("scan a barcode")
                intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                intentIntegrator.setCameraId(0)
                intentIntegrator.setCaptureActivity(CaptureActivityPortrait::class.java)
                intentIntegrator.setOrientationLocked(false)
                intentIntegrator.initiateScan()

                //--------- close the soft keyboard when barcode scanner activity starts-----//
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                // Hides the keyboard so it is not left open over the scanner screen.
                imm.hideSoftInputFromWindow(mVariationItemBarcodeScanner!!.windowToken, 0)
            }
        })

        // -------------------- submit button click listener -------------------//
        mVariationItemSubmit!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // These hold the live Editable objects, so the toString calls made later inside
                // callbacks read whatever the fields contain at that moment.
                var mItemName = mVariationItemCreateName!!.text
                var mSku = mVariationItemSku!!.text
                var mBarcode = mVariationItemBarcode!!.text
                // Reads the price type by the stored index, for example position 1 gives
                // "Variable".
                val mPriceTypeSp = mPriceType[mPriceTypeSpinnerPosition]
                var mPrice = mVariationItemPrice!!.text
                var mStock = mVariationItemStock!!.text
                var mStockAlert = mVariationItemStockAlert!!.text.toString()
                // A blank low-stock alert defaults to "0", so "" is sent as stock_alert 0.
                if (mStockAlert.isBlank()) {
                    mStockAlert = "0"
                }
                var mBuyPrice = mVariationItemBuyPrice!!.text
                try {
                    // Barcode is optional. Name, SKU, price and buy price only need to be
                    // non-empty, so whitespace passes, while stock must be non-blank.
                    if (mItemName.isNotEmpty() && mSku.isNotEmpty() && mPriceTypeSp.isNotEmpty() && mPrice.isNotEmpty()
                            && mBuyPrice.isNotEmpty() && !mStock.isBlank() && !mStockAlert.isBlank()
                    ) {
                        // Location id comes from SupportUtils and is unwrapped with !! when the
                        // inventory call is built.
                        val mLocationId: Int? = SupportUtils.locationId(mContext)
                        // Shows the progress overlay; it is hidden on a fixed timer below, not
                        // when a response arrives.
                        mVariationItemSubmitProgress.visibility = View.VISIBLE
                        // Creates the variation only on the first successful submit; otherwise the
                        // stored id is reused.
                        if(createdVariationId == null){
                            api.createVariation(
                                    mContext, mItemName.toString(),
                                    mItemId, mSku.toString(), mBarcode.toString(), object :
                                    VariationInterface {
                                override fun success(response: retrofit2.Response<ResponseBody>) {
                                    val jsonObject = JSONObject(response.body()?.string());
                                    // Reads data.variation.id from the response and stores it so
                                    // retries do not create a second variation.
                                    createdVariationId = jsonObject.getJSONObject("data").getJSONObject("variation").getInt("id")
                                    // Inventory is created only after the variation exists, using
                                    // its new id; stock and alert are parsed as Int, so "12"
                                    // becomes 12.
                                    createInventory(
                                            mContext,
                                            createdVariationId!!,
                                            mLocationId!!.toInt(),
                                            mPriceTypeSp,
                                            mPrice.toString(),
                                            mBuyPrice.toString(),
                                            mStock.toString().toInt(),
                                            mStockAlert.toInt(),
                                            mTax
                                    )
                                }

                                // Only 401 and 422 produce a message here; any other status code
                                // shows nothing.
                                override fun error(response: retrofit2.Response<ResponseBody>) {
                                    when (response.code()) {
                                        401 ->
                                            Toast.makeText(
                                                    mContext,
                                                    "These credentials do not match our records.",
                                                    Toast.LENGTH_LONG
                                            ).show()
                                        422 -> {
                                            try {
                                                val jsonObject =
                                                        JSONObject(response.errorBody()?.string())
                                                // A 422 body is expected as data.errors; an sku
                                                // entry is shown as is, any other field gives "Field
                                                // required".
                                                val error = jsonObject.getJSONObject("data")
                                                        .getJSONObject("errors")
                                                if (error.has("sku")) {
                                                    Toast.makeText(
                                                            mContext,
                                                            error.getString("sku"),
                                                            Toast.LENGTH_SHORT
                                                    ).show()
                                                } else {
                                                    Toast.makeText(
                                                            mContext,
                                                            "Field required",
                                                            Toast.LENGTH_LONG
                                                    ).show()
                                                }

                                            } catch (e: Exception) {
                                                // A missing or malformed error body falls back to
                                                // the generic "Field required" toast.
                                                e.printStackTrace()
                                                Toast.makeText(
                                                        mContext,
                                                        "Field required",
                                                        Toast.LENGTH_LONG
                                                ).show()
                                            }
                                        }

                                    }

                                }

                            })

                        }else{
                            // Variation already exists from an earlier submit, so only the
                            // inventory request is sent again.
                            createInventory(
                                mContext,
                                createdVariationId!!,
                                mLocationId!!.toInt(),
                                mPriceTypeSp,
                                mPrice.toString(),
                                mBuyPrice.toString(),
                                mStock.toString().toInt(),
                                mStockAlert.toInt(),
                                mTax
                            )
                        }
                        // Hides the progress overlay 500 ms after submit whether or not the
                        // requests have finished.
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                mVariationItemSubmitProgress.visibility = View.GONE
                            }
                        }, 500)
                        // Runs on every submit that passes validation, using the second Api
                        // instance.
                        notify.notification(mContext);
                    } else {

                        // On failed validation, each empty field gets its own inline error so the
                        // user sees all problems at once.
                        if (mItemName.isBlank())
                            mVariationItemCreateName.error =
                                    resources.getText(R.string.enter_name)
                        if (mSku.isNullOrBlank())
                            mVariationItemSku.error =
                                    resources.getText(R.string.enter_sku)
                        if (mPriceTypeSp.isBlank())
                            mVariationItemPriceType.error =
                                    resources.getString(R.string.enter_price_type)
                        if (mPrice.isNullOrBlank())
                            mVariationItemPrice.error =
                                    resources.getString(R.string.enter_price)
                        if (mStock.isNullOrBlank())
                            mVariationItemStock.error =
                                    resources.getString(R.string.enter_stock)
                        if (mBuyPrice.isNullOrBlank())
                            mVariationItemBuyPrice.error =
                                    resources.getString(R.string.enter_buy_price)
                        if (mStockAlert.isBlank())
                            mVariationItemStockAlert.error = "Enter Low Stock Alert"
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        })
        // Asks for the camera permission at start-up so the scanner can open; the answer is
        // handled in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.CAMERA),
                    ZXING_CAMERA_PERMISSION
            )
        }
        mConnectionState!!.setOnClickListener { isNetworkConnected }
    }

    /**
     * Posts price type, prices, stock, alert level and tax ids for a variation at a location.
     * Success shows the response's status text and returns to VariationActivity. Failure reports
     * 401 and 422 errors the same way as the variation call.
     */
    fun createInventory(
        mContext: Context,
        id: Int,
        locationId: Int,
        price_type: String,
        price: String,
        buy_price: String,
        stock: Int,
        stock_alert: Int,
        mTax: ArrayList<Int>
    ){
        try {
            api.createInventory(
                mContext, id, locationId.toInt(), price_type, price,
                buy_price, stock, stock_alert, mTax, object : InventoryInterface {
                    override fun success(response: retrofit2.Response<ResponseBody>) {
                        val jsonObject = JSONObject(response.body()?.string())
                        // The status field of the response is shown directly as the toast text.
                        val mMsg = jsonObject.getString("status")
                        Toast.makeText(mContext, mMsg, Toast.LENGTH_SHORT).show()
                        val intent = Intent(
                                this@InventoryActivity,
                                VariationActivity::class.java
                        )
                        // Leaves this screen only on success, so a failed inventory call keeps the
                        // form and the stored variation id for a retry.
                        startActivity(intent)
                        finish()
                    }

                    // Only 401 and 422 show a message; other codes are ignored.
                    override fun failed(response: retrofit2.Response<ResponseBody>) {
                        when (response.code()) {
                            401 ->
                                Toast.makeText(
                                        mContext,
                                        "These credentials do not match our records.",
                                        Toast.LENGTH_LONG
                                ).show()
                            422 -> {
                                try {
                                    val jsonObject =
                                            JSONObject(response.errorBody()?.string())
                                    val error = jsonObject.getJSONObject("data")
                                            .getJSONObject("errors")
                                    if (error.has("sku")) {
                                        Toast.makeText(
                                                mContext,
                                                error.getString("sku"),
                                                Toast.LENGTH_SHORT
                                        ).show()
                                    } else {
                                        Toast.makeText(mContext, "Field required", Toast.LENGTH_LONG)
                                                .show()
                                    }

                                } catch (e: java.lang.Exception) {
                                    e.printStackTrace()
                                    Toast.makeText(mContext, "Field required", Toast.LENGTH_LONG).show()
                                }

                            }
                        }

                    }
                })
        }catch (e:Exception){
            e.printStackTrace()
        }


    }

    override fun onPause() {
        super.onPause()
        // Must stay paired with the registration in onResume; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        unregisterReceiver(networkReceiver)
    }

    override fun onResume() {
        super.onResume()
        isNetworkConnected
        var intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        // Registers for connectivity broadcasts only while the screen is in the foreground.
        registerReceiver(networkReceiver, intentFilter)
    }

    /**
     * Binds every view and prepares both Api instances. It must run before any listener or
     * callback touches the lateinit views.
     */
    private fun initialize() {
        mIdleState = findViewById(R.id.idle)
        mActiveState = findViewById(R.id.active)
        mConnectionState = findViewById(R.id.connection_retry)
        // Creates networkReceiver here so it exists before onResume registers it; a lateinit read
        // before this would throw.
        network()
        mVariationItemCreateName = findViewById(R.id.variation_create_item_name)
        mVariationItemSku = findViewById(R.id.variation_create_item_sku)
        mVariationItemBarcode = findViewById(R.id.variation_create_item_barcode)
        mVariationItemBarcodeScanner = findViewById(R.id.variation_create_item_barcode_scan)
        mVariationItemPriceType = findViewById(R.id.variation_create_item_price_type)
        mVariationItemPrice = findViewById(R.id.variation_create_item_price)
        mVariationItemBuyPrice = findViewById(R.id.variation_create_item_buy_price)
        mVariationItemStock = findViewById(R.id.variation_create_item_stock)
        mVariationItemStockAlert = findViewById(R.id.variation_create_item_stock_alert)
        mVariationItemSubmit = findViewById(R.id.variation_dialog_item_submit)
        mVariationItemSubmitProgress =
                findViewById(R.id.variation_create_item_submit_progres)
        mVariationCreateLayout =
                findViewById(R.id.variation_create_item_layout)
        // Both Api instances are created at construction; initialization must run before getTaxes
        // and the create calls use api.
        api.initialization()
        notify.initializationWeb();
        mSelectTax = findViewById(R.id.select_tax)
        mTaxList = findViewById(R.id.list)
        mNoTax = findViewById(R.id.no_tax)
    }

    /**
     * Back always goes to VariationActivity rather than popping the stack, matching the toolbar
     * navigation.
     */
    override fun onBackPressed() {
        startActivity(Intent(mContext, VariationActivity::class.java))
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // parseActivityResult returns null for request codes that are not the scanner's, and a
        // cancelled scan has null contents, so neither case changes the field.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null && result.contents != null) { //If the scan contains data.
            mVariationItemBarcode!!.setText(result.contents)
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            // Toggles the soft keyboard after the barcode is filled, as updateBarcode does.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY)
        }
    }

    /**
     * Fills the barcode field the same way a scan result does, for callers that already have the
     * text.
     */
    fun updateBarcode(text: String) {
        mVariationItemBarcode!!.setText(text)
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        if (requestCode == ZXING_CAMERA_PERMISSION) {
            // An empty result array, as when the request is interrupted, is treated the same as a
            // denial.
            if (grantResults.size <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED
            ) {
                Toast.makeText(
                        this,
                        "Please grant camera permission to use the QR Scanner",
                        Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun network() {
        try {
            networkReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    // The receiver reads the networkInfo extra of the connectivity broadcast;
                    // CONNECTED shows the active layout and any other state shows the idle one.
                    if (intent?.extras != null) {
                        val ni = intent.extras!!["networkInfo"] as NetworkInfo
                        if (ni.state == NetworkInfo.State.CONNECTED) {
                            updateState(View.GONE, View.VISIBLE)
                        } else {
                            updateState(View.VISIBLE, View.GONE)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Takes visibility constants for the idle and active layouts, for example GONE and VISIBLE
     * when connected.
     */
    private fun updateState(idle: Int, active: Int) {
        mIdleState!!.visibility = idle
        mActiveState!!.visibility = active
    }

    /**
     * Computed on each read: true only when an active network exists and is connected or
     * connecting.
     */
    val isNetworkConnected: Boolean
        get() {
            val cm =
                    mContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = cm.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnectedOrConnecting
        }

    /**
     * A second Api instance used for notification calls; as a property initializer it exists
     * before initialize calls initializationWeb on it.
     */
    var notify = Api()
}
