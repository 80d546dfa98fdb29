/*
 * Shows one item and its variations for the current location, and lets the user add, edit, delete
 * and print barcode labels for them. onCreate runs initialization first, which binds the views and
 * reads the item id, title and location id from shared preferences. It then opens the printer
 * connection and calls loadData, which fetches the item through Api.getItem and flattens each
 * variation into a JSONObject in mVariationList; loadAdapter passes that list to
 * VariationListAdapter. Permission lists stored in the "item" and "inventory" preferences decide
 * which buttons and menu entries appear. A connectivity receiver is registered in onResume and
 * unregistered in onPause, and the printer connection is released in onDestroy.
 */
package com.pridevan.merchant.Activity

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AbsListView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Adapter.Interface.ItemOnClickInterface
import com.pridevan.merchant.Adapter.VariationListAdapter
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.Interface.SearchByIdInterface
import com.pridevan.merchant.Endpoint.Interface.DeleteInterface
import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.Godex
import com.pridevan.merchant.Utilities.SupportUtils
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import java.util.ArrayList

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Response

class VariationActivity : AppCompatActivity() {
    /**
     * Built once in network() during initialization; it must exist before onResume registers it,
     * which is why initialization runs before anything else in onCreate.
     */
    lateinit var networkReceiver: BroadcastReceiver
    lateinit var mIdleState: LinearLayout
    lateinit var mActiveState: LinearLayout
    lateinit var mConnectionState: Button
    /**
     * True while the printer connection reports as open; set in onCreate and rechecked in
     * barcodeDialog, and read at click time by the print button.
     */
    var printflag = false
    var api: Api = Api()
    /**
     * Tracks whether the scroll listener has hidden the add button, so each direction change sets
     * visibility only once.
     */
    var status = false
    var ad = ""
    var mContext: Context = this
    lateinit var mVariationItemName: TextView
    /**
     * Read from the "id" preferences in initialization, with 0 when nothing is stored; it is the
     * id sent to getItem and deleteItem and passed to the edit and inventory screens.
     */
    var mCreatedItemId: Int = 0
    lateinit var mVariationItemImage: ImageView
    lateinit var mVariationItemDescription: TextView
    lateinit var mVariationItemCategory: TextView
    /**
     * One flattened JSONObject per variation, rebuilt by loadData and shared with the adapter,
     * which receives this same list instance.
     */
    var mVariationList = ArrayList<JSONObject>()
    lateinit var mVariationProgress: LinearLayout
    lateinit var mVariationItemListViewLayout: RelativeLayout
    lateinit var mVariationItemListView: ListView
    var mtitle = ""
    lateinit var mVariationItemAdd: FloatingActionButton
    lateinit var mVariationItemNoVariationState: RelativeLayout
    lateinit var mVariationItemProgress: RelativeLayout
    lateinit var mVariationItemTile: TextView
    lateinit var mVariationItemCategoryLayout: RelativeLayout
    var godex: Godex = Godex()
    var mCode =""
    var mDataList = ArrayList<JSONObject>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_variation)
        initialization()
        godex.context = mContext
        // createConn must run before checkConn so that printflag reflects the connection just
        // attempted.
        godex!!.createConn()
        printflag = godex!!.checkConn(mContext)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.title = mtitle
        toolbar.setNavigationIcon(R.drawable.white_left_arrow)
        // The toolbar back arrow does the same as onBackPressed: it reopens HomeActivity with the
        // "item" extra and closes this screen.
        toolbar.setNavigationOnClickListener {
            val intent = Intent(mContext, HomeActivity::class.java)
            intent.putExtra("item", true)
            startActivity(intent)
            mCode = ""
            finish()
        }
        loadData()
        preferenceVariation()
        // The add button opens InventoryActivity for this item at the stored location.
        mVariationItemAdd.setOnClickListener(View.OnClickListener { view ->
            val intent = Intent(mContext, InventoryActivity::class.java)
            intent.putExtra("mCreatedItemId", mCreatedItemId)
            intent.putExtra("locationId",SupportUtils.locationId(mContext))
            startActivity(intent)
        })
        mConnectionState!!.setOnClickListener { isNetworkConnected() }
    }

    /**
     * Item-level permissions filled by preferenceVariation; loadAdapter reads the "delete" entry,
     * so this list must be filled before the adapter is built.
     */
    var itemPolicyList = ArrayList<String>()
    /**
     * Parses the JSON string list under "items" in the "item" preferences. An empty string, "[]"
     * or a parse failure leaves the list empty, and without "create" the add button is hidden.
     */
    private fun preferenceVariation() {
        val sharedpreferences = mContext!!.getSharedPreferences("item", Context.MODE_PRIVATE)
        val policy = sharedpreferences.getString("items", "")
        val gson = Gson()
        if (!policy.equals("[]")) {
            if (policy!!.isNotEmpty()) {
                try {
                    val type = object : TypeToken<ArrayList<String?>?>() {}.type
                    // Gson returns a list of strings here, so contains() checks match exact
                    // permission names such as "create" or "delete".
                    itemPolicyList = gson.fromJson<Any>(policy, type) as ArrayList<String>
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        if (!itemPolicyList.contains("create")) {
            mVariationItemAdd.visibility = View.GONE
        }
    }

    var adjustStock = ""
    /**
     * Builds the list adapter from permission flags. Most flags come from the "inventory"
     * preferences, but the delete flag comes from itemPolicyList, so the two permission sources
     * are mixed.
     */
    private fun loadAdapter() {
        val sharedpreferences = mContext!!.getSharedPreferences("inventory", Context.MODE_PRIVATE)
        val inventory = sharedpreferences.getString("inventory", null)
        var inventoryList = ArrayList<String>()
        val gson = Gson()
        try {
            // A missing key (null) or "[]" skips parsing and leaves every inventory flag false.
            if (!inventory.equals("[]") && inventory != null) {
                val type = object : TypeToken<ArrayList<String?>?>() {}.type
                inventoryList = gson.fromJson<Any>(inventory, type) as ArrayList<String>
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Adjust stock is allowed under either spelling, "adjust stock" or "adjust-stock"; an
        // adapter holding the activity's click listener is created on each call.
        val mAdapter: com.pridevan.merchant.Adapter.VariationListAdapter = VariationListAdapter(mContext!!, mVariationList,
                inventoryList.contains("create"),
                inventoryList.contains("read"),
                itemPolicyList.contains("delete"),
                inventoryList.contains("update"),
                inventoryList.contains("inventory-audit"),
                inventoryList.contains("adjust stock") || inventoryList.contains("adjust-stock"),
                inventoryList.contains("print-barcode"),
                VariationItemClickListener(this)
        )
        mVariationItemListView!!.adapter = mAdapter
        // The scroll listener is attached only once an adapter exists, which means only after a
        // load that produced at least one variation.
        scrollEvent()
    }

    /**
     * Builds a label print job from the given barcode, name and price plus the layout values saved
     * in default preferences. It then shows a dialog asking how many labels to print and sends
     * them to the printer when the count is valid.
     */
    fun barcodeDialog(barcode: String, variationName: String, price: Double) {
        /*
         * purpose: Used for print code 128 standard barcode
         * ***/
        try {
            var variationName = variationName
            val preferences = PreferenceManager.getDefaultSharedPreferences(mContext)
            val currencyCode = SupportUtils.getCurrencyCode(mContext)
            /*
             * barcodeColumns - number of barcode columns per row
             * */
            val columns = preferences.getString("barcodeColumns", "2")!!
            // A non-numeric stored column count throws here; the outer catch only logs it, and no
            // dialog appears.
            val columnsValue = columns.toInt()
            // Long names are cut to 25 characters plus "...": a 30-character name becomes 28
            // characters.
            if (variationName.length > 25) variationName = variationName.substring(0, 25) + "..."
            val obj = JSONObject()
            obj.put("columns", columnsValue)
            obj.put("name", variationName)
            obj.put("barcode", barcode)
            obj.put("price", SupportUtils.decimalPrice(currencyCode, price))

            /*
            * barcodePageWidth - barcode paper width
            *
            * barcodePageHeight - barcode paper height
            *
            * barcodeMarginLeft - barcode paper left margin
            *
            * barcodeMarginRight - barcode paper right margin
            *
            * barcodeMarginTop - barcode paper top margin
            *
            * barcodeMarginBottom - barcode paper bottom margin
            * */
            obj.put("width", preferences.getInt("barcodePageWidth", 50) * 2)
            // The stored page width is doubled before it goes into the job, so the default of 50
            // is sent as 100; the other sizes and margins are sent as stored.
            obj.put("height", preferences.getInt("barcodePageHeight", 25))
            obj.put("marginLeft", preferences.getInt("barcodeMarginLeft", 30))
            obj.put("marginRight", preferences.getInt("barcodeMarginRight", 0))
            obj.put("marginTop", preferences.getInt("barcodeMarginTop", 60))
            obj.put("marginBottom", preferences.getInt("barcodeMarginBottom", 0))

            /*
             * barcodePrintItemName - whether the item name is printed on the barcode
             *
             * barcodePrintItemPrice - whether the item price is printed on the barcode
             * */
            obj.put("barcodePrintItemName", preferences.getBoolean("barcodePrintItemName", false))
            obj.put("barcodePrintItemPrice", preferences.getBoolean("barcodePrintItemPrice", false))
            val dialog = Dialog(mContext!!)
            /*
             * purpose: reconnect to the printer if it is not connected yet
             * */
            if (!printflag) {
                godex!!.createConn()
                printflag = godex!!.checkConn(mContext)
            }
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setContentView(R.layout.barcode_print_layout)
            dialog.show()
            val editTextBarcode = dialog.findViewById<EditText>(R.id.edit_text_barcode_count)
            val buttonPrint = dialog.findViewById<Button>(R.id.button_print_barcode)
            // The count starts at 1, so with the default of 2 columns the user has to change it
            // before anything prints.
            editTextBarcode.setText("1")
            buttonPrint.setOnClickListener(View.OnClickListener { v ->
                val barcodeCount = editTextBarcode.text.toString()
                // The checks run in order. With 2 columns, an empty field, "0", "150" and "3" each
                // show their own error, while "100" passes the upper bound because only counts
                // above 100 are rejected. A count that passes all checks prints only if printflag
                // is true; otherwise a toast asks the user to connect the printer.
                if (barcodeCount.isEmpty()) editTextBarcode.error = "Field must not be empty" else if (barcodeCount.toDouble() <= 0) editTextBarcode.error = "Quantity must be at least 1" else if (barcodeCount.toDouble() > 100) editTextBarcode.error = "Quantity must be lesser than 100" else if (barcodeCount.toInt() % columnsValue != 0) editTextBarcode.error = "Quantity must be multile of $columnsValue" else if (printflag) {
                    var barcodeCountVal = barcodeCount.toInt()
                    var remainingItemsCount = 0
                    if (barcodeCountVal % columnsValue != 0) {
                        remainingItemsCount = barcodeCountVal % columnsValue
                        barcodeCountVal -= 1
                    }
                    // Full rows are printed as pairs: 6 labels with 2 columns gives rows = 3 and
                    // pairs = true.
                    if (barcodeCountVal > 0) {
                        /*
                         * purpose : prints the full rows of barcode pairs
                         * */
                        obj.put("rows", barcodeCountVal / columnsValue)
                        obj.put("pairs", true)
                        godex!!.printCode128BarcodePair(obj)
                    }
                    if (remainingItemsCount > 0) {
                        /*
                         * purpose : If barcode add by the user is not completely divisible with columns count, this block will be executed to print remaining items
                         * */
                        obj.put("pairs", remainingItemsCount > 1)
                        obj.put("singleItem", remainingItemsCount)
                        godex!!.printCode128BarcodePair(obj)
                    }
                    // The dialog closes only after a print; validation errors and the printer
                    // toast leave it open.
                    dialog.dismiss()
                } else Toast.makeText(mContext, "Printer not connected, Please connect with Printer", Toast.LENGTH_LONG).show()
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hides the add button while scrolling down the list and shows it again on scrolling up.
     */
    private fun scrollEvent() {
        // These locals are captured by the listener and keep their values between onScroll calls.
        var lastVisibleItem = 0
        var lastY = 0
        mVariationItemListView!!.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}
            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                val top = view?.getChildAt(0)?.top ?: 0
                // Moving the first visible row from 3 to 5 hides the button and sets status;
                // moving it back to 4 shows the button and clears status.
                if (firstVisibleItem > lastVisibleItem) {
                    if (!status) {
                        mVariationItemAdd!!.visibility = View.GONE
                        status = true
                    }
                } else if (firstVisibleItem < lastVisibleItem) {
                    if (status) {
                        mVariationItemAdd!!.visibility = View.VISIBLE
                        status = false
                    }
                } else if (top >= lastY) {
                    lastY
                }
                lastVisibleItem = firstVisibleItem
                lastY = top
            }
        })
    }

    /**
     * Shows the progress view, clears the list, and requests the item. On success it fills the
     * header views and rebuilds mVariationList from the response's data.item object, then either
     * builds the adapter or shows the empty state.
     */
    fun loadData() {
        mVariationItemProgress!!.visibility = View.VISIBLE
        // Clearing first keeps repeated loads from duplicating rows.
        mVariationList.clear()
        try {
            api.getItem(mContext!!, mCreatedItemId, object : SearchByIdInterface {
                override fun success(response: Response<ResponseBody>) {
                    try {
                        val rootData = JSONObject(response.body()!!.string())
                        val dataObject = rootData.getJSONObject("data")
                        val itemObject = dataObject.getJSONObject("item")
                        val name = itemObject.getString("name")
                        val description = itemObject.getString("description")
                        try {
                            // A missing or non-object category throws JSONException, and the whole
                            // category row is hidden instead of showing an empty name.
                            val category = JSONObject(itemObject.getJSONObject("category").toString()).getString("name")
                            mVariationItemCategory!!.text = category
                        } catch (e: JSONException) {
                            mVariationItemCategoryLayout!!.visibility = View.GONE
                        }
                        var imageURL = ""
                        if (itemObject.has("primaryImageUrl")) {
                            imageURL = itemObject.getString("primaryImageUrl")
                        }
                        // "variation", "name", "sku" and "inventory" are required; if any is
                        // missing, the outer JSONException catch logs the error and the views stay
                        // as they were.
                        val variationArray = itemObject.getJSONArray("variation")
                        if (variationArray.length() > 0) {
                            val length = variationArray.length()
                            for (i in 0 until length) {
                                val variationObject = variationArray.getJSONObject(i)
                                val variationId = variationObject["id"]
                                val variationName = variationObject.getString("name")
                                val sku = variationObject.getString("sku")
                                val inventoryArray = variationObject.getJSONArray("inventory")
                                val json = JSONObject()
                                // The "barcode" and "barcodeText" keys are always written, so the
                                // adapter can rely on both: the flag is true only for a present,
                                // non-empty barcode.
                                if (variationObject.has("barcode")) {
                                    if (variationObject.getString("barcode").isNotEmpty()) {
                                        json.put("barcode", true)
                                        json.put("barcodeText", variationObject.getString("barcode"))
                                    } else {
                                        json.put("barcode", false)
                                        json.put("barcodeText", "")
                                    }
                                } else {
                                    json.put("barcode", false)
                                    json.put("barcodeText", "")
                                }
                                json.put("id", variationId)
                                json.put("name", variationName)
                                json.put("sku", sku)
                                // Only the first inventory entry whose locationId equals the
                                // stored locationId is copied, and the break stops the search
                                // there. With no match, the row has no price, inventoryId or
                                // locationId keys.
                                if (inventoryArray.length() > 0) {
                                    val length1 = inventoryArray.length() - 1
                                    if (length1 >= 0) {
                                        for (j in 0..length1) {
                                            val inventoryObject = inventoryArray.getJSONObject(j)
                                            val inventoryId = inventoryObject["id"]
                                            val variationPrice = inventoryObject["price"].toString()
                                            val locationIdVal = inventoryObject["locationId"]
                                            if (locationIdVal == locationId) {
                                                json.put("price", variationPrice)
                                                json.put("inventoryId", inventoryId)
                                                json.put("locationId", locationIdVal)
                                                // A missing alert threshold is stored as 0, while a
                                                // missing quantityAvailable or buyingPrice is simply
                                                // left out of the row.
                                                if (inventoryObject.has("inventoryAlertThreshold")) {
                                                    json.put("inventoryAlertThreshold", inventoryObject["inventoryAlertThreshold"])
                                                } else {
                                                    json.put("inventoryAlertThreshold", 0)
                                                }
                                                if (inventoryObject.has("quantityAvailable")) {
                                                    json.put("quantityAvailable", inventoryObject.get("quantityAvailable"))
                                                }
                                                if (inventoryObject.has("buyingPrice")) {
                                                    json.put("buyingPrice", inventoryObject["buyingPrice"])
                                                }
                                                // "location" receives the activity's locationId,
                                                // which equals the matched entry's locationId at
                                                // this point.
                                                json.put("location", locationId)
                                                break
                                            }
                                        }
                                    }
                                }
                                mVariationList.add(json)
                            }
                        }
                        mVariationItemName!!.text = name
                        mVariationItemDescription!!.text = description
                        // The image loads only for a non-empty URL, with the logo shown while it
                        // loads and if it fails. Bypassing the memory cache means a changed image
                        // is fetched again on each load.
                        if (imageURL.isNotEmpty()) {
                            val picasso = Picasso.with(mContext)
                            picasso.load(imageURL)
                                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE) // Skip the memory cache
                                    .placeholder(R.drawable.logo)
                                    .error(R.drawable.logo)
                                    .centerCrop()
                                    .fit()
                                    .into(mVariationItemImage)
                        }
                        // With no variations, the adapter is never built, so any list from an
                        // earlier load stays attached to the view.
                        if (mVariationList.size > 0) {
                            mVariationItemNoVariationState!!.visibility = View.GONE
                            loadAdapter()
                        } else {
                            mVariationItemNoVariationState!!.visibility = View.VISIBLE
                        }
                        // The progress views are hidden here only after a successful parse; the
                        // failed callback hides them too.
                        mVariationItemProgress!!.visibility = View.GONE
                        mVariationProgress!!.visibility = View.GONE
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

                // A failed request hides both progress views and shows a generic error toast; the
                // list keeps whatever it held before loadData cleared it.
                override fun failed(response: Response<ResponseBody>) {
                    mVariationItemProgress!!.visibility = View.GONE
                    mVariationProgress!!.visibility = View.GONE
                    Toast.makeText(mContext, resources.getString(R.string.something_went_wrong_try_later), Toast.LENGTH_LONG).show()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Location whose inventory entry is shown for each variation; loadData compares against it.
     */
    var locationId = 0
    /**
     * Order matters here. The receiver is built before onResume needs it, the item id and title
     * are read before onCreate uses them for the toolbar and the request, and api.initialization
     * runs before loadData calls the API.
     */
    private fun initialization() {
        mIdleState = findViewById(R.id.idle)
        mActiveState = findViewById(R.id.active)
        mConnectionState = findViewById(R.id.connection_retry)
        network()
        val sharedpreferences = mContext!!.getSharedPreferences("id", Context.MODE_PRIVATE)
        mCreatedItemId = sharedpreferences.getInt("id", 0)
        // With no stored name, the toolbar title falls back to the literal "name".
        mtitle = sharedpreferences.getString("name", "name")!!
        locationId = SupportUtils.locationId(mContext)
        api.initialization()
        mVariationItemName = findViewById(R.id.variation_item_name)
        mVariationItemImage = findViewById(R.id.variation_item_image)
        mVariationItemName = findViewById(R.id.variation_item_name)
        mVariationItemDescription = findViewById(R.id.variation_item_description)
        mVariationItemCategory = findViewById(R.id.variation_item_category)
        mVariationItemNoVariationState = findViewById(R.id.variation_item_no_variation_state)
        mVariationItemListViewLayout = findViewById(R.id.variation_item_listview_layout)
        mVariationItemListView = findViewById(R.id.variation_item_listview)
        mVariationItemAdd = findViewById(R.id.variation_item_add_item)
        mVariationProgress = findViewById(R.id.variation_progress)
        mVariationItemProgress = findViewById(R.id.variation_item_progress)
        mVariationItemCategoryLayout = findViewById(R.id.category_layout)
    }

    /**
     * Back does not return to the previous screen. It always opens HomeActivity with the "item"
     * extra and finishes this activity.
     */
    override fun onBackPressed() {
        val intent = Intent(mContext, HomeActivity::class.java)
        intent.putExtra("item", true)
        startActivity(intent)
        mCode = ""
        finish()
    }

    /**
     * Creates the receiver that toggles the offline and online banners from the networkInfo extra
     * of each connectivity broadcast; broadcasts without extras are ignored.
     */
    private fun network() {
        networkReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                val extras = intent?.extras
                if (extras != null) {
                    val networkInfo = extras["networkInfo"] as NetworkInfo
                    val state = networkInfo!!.state
                    val isConnected = state === NetworkInfo.State.CONNECTED
                    if (isConnected) {
                        updateState(View.GONE, View.VISIBLE)
                    } else updateState(View.VISIBLE, View.GONE)
                }
            }
        }
    }

    /**
     * The first argument sets the idle banner and the second the active one: when connected, idle
     * is hidden and active is shown, and the reverse when not.
     */
    private fun updateState(idle: Int, active: Int) {
        mIdleState!!.visibility = idle
        mActiveState!!.visibility = active
    }

    /**
     * Pairs with the registration in onResume, so the receiver is only registered while the screen
     * is in the foreground.
     */
    override fun onPause() {
        super.onPause()
        unregisterReceiver(networkReceiver)
    }

    /**
     * Releases the printer connection opened in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        godex.unregisterGodexPrinter()
    }

    override fun onResume() {
        super.onResume()
        isNetworkConnected()
        // Registered on every resume and removed on every pause, so a pause never unregisters a
        // receiver that was not registered.
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(networkReceiver, filter)
    }

    /**
     * Returns true when an active network exists and is connected or connecting.
     */
    fun isNetworkConnected(): Boolean {
        val cm = mContext!!.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting
    }

    /**
     * Shows Edit only with the "update" permission and Delete only with "delete", read from the
     * same "item" preferences as preferenceVariation. A missing, empty or unparsable list hides
     * both.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.item_menu, menu)
        val sharedpreferences = mContext!!.getSharedPreferences("item", Context.MODE_PRIVATE)
        val policy = sharedpreferences.getString("items", "")
        var policyList = ArrayList<String>()
        val gson = Gson()
        policyList.clear()
        if (!policy.equals("[]") && !policy.equals("")) {
            try {
                val type = object : TypeToken<ArrayList<String?>?>() {}.type
                policyList = gson.fromJson<Any>(policy, type) as ArrayList<String>
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        val edit = menu!!.findItem(R.id.item_edit)
        val delete = menu.findItem(R.id.item_delete)
        edit.isVisible = policyList.contains("update")
        delete.isVisible = policyList.contains("delete")
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Handle item selection
        val id = item?.itemId
        // Edit opens CreateVariationActivity with flag = true and the item id, then closes this
        // screen so the item is reloaded when it is shown again.
        if (id == R.id.item_edit) {
            val intent = Intent(mContext, CreateVariationActivity::class.java)
            intent.putExtra("flag", true)
            intent.putExtra("mCreatedItemId", mCreatedItemId)
            startActivity(intent)
            finish()
        } else if (id == R.id.item_delete) {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.delete_dialog)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val confirmYes = dialog.findViewById<TextView>(R.id.yes)
            val confirmNo = dialog.findViewById<TextView>(R.id.no)
            dialog.show()
            // The No label gets a darker red, made by scaling the HSV value of the parsed color to
            // 80 percent.
            confirmYes.setTextColor(Color.parseColor("#879977"))
            val hsv = FloatArray(3)
            Color.colorToHSV(Color.parseColor("#FF0000"), hsv)
            hsv[2] *= 0.8f
            confirmNo.setTextColor(Color.HSVToColor(hsv))
            confirmYes.setOnClickListener {
                try {
                    // On success, a toast confirms the delete, the dialog closes and the user
                    // returns to HomeActivity. On failure, the server's error body is shown as a
                    // toast and the dialog stays open.
                    api.deleteItem(mContext!!, mCreatedItemId, object : DeleteInterface {
                        override fun success(response: Response<ResponseBody>) {
                            try {
                                Toast.makeText(mContext, "Item deleted Successfully", Toast.LENGTH_LONG).show()
                                val intent = Intent(mContext, HomeActivity::class.java)
                                intent.putExtra("item", true)
                                dialog.dismiss()
                                startActivity(intent)
                                finish()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show()
                            }
                        }

                        override fun failed(response: Response<ResponseBody>) {
                            try {
                                Toast.makeText(mContext, response.errorBody()!!.string(), Toast.LENGTH_SHORT).show()
                                dialog.setCancelable(true)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show()
                }
            }
            confirmNo.setOnClickListener { dialog.dismiss() }
        }
        // Every selection still falls through to the superclass, which produces the return value.
        return super.onOptionsItemSelected(item)
    }
}
