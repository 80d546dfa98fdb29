/*
 * Lists the items of the location chosen earlier, with name search, page-by-page loading, barcode
 * lookup and a create option. Every listing starts from search, which clears the shared
 * mSearchResult list, fetches page one and builds a new SearchAdapter over that list. The
 * adapter's scroll listener then calls updateList for later pages, which appends to the same list.
 * Scanning starts in scanDialog, comes back through onActivityResult and resolves the code through
 * setScannedData and checkDataSize. Both the list click and the scan hand the chosen item to
 * VariationActivity through the "id" SharedPreferences file, not through Intent extras.
 */
package com.pridevan.merchant.Activity

import android.Manifest
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AbsListView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.zxing.integration.android.IntentIntegrator
import com.pridevan.merchant.Adapter.Interface.SearchClickInterface
import com.pridevan.merchant.Adapter.SearchAdapter
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.ApiModel.ItemsModel
import com.pridevan.merchant.Endpoint.Interface.GetVariationInterface
import com.pridevan.merchant.Endpoint.Interface.SearchByNameInterface
import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.SupportUtils

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Response

class ItemActivity : AppCompatActivity() {

    val mContext: Context = this
    /**
     * Request code passed to requestPermissions when the camera permission is missing at startup.
     */
    val ZXING_CAMERA_PERMISSION = 1
    /**
     * Highest page loaded so far for the current query; the text watcher resets it to 1 and
     * scrollEvent raises it before each updateList call.
     */
    var page = 1
    var locationName = ""
    /**
     * mActiveState and mIdleState are swapped by updateState: active when connected, idle
     * otherwise.
     */
    lateinit var mActiveState: LinearLayout
    lateinit var mConnectionState: Button
    lateinit var networkReceiver: BroadcastReceiver
    lateinit var mIdleState: LinearLayout
    /**
     * Must have initialization() called, which happens in initialization(), before any
     * searchByName or searchByBarcode call.
     */
    var api: Api = Api()

    var locationId = 0
    lateinit var mSearchLayout: RelativeLayout
    lateinit var mSearchListView: ListView
    lateinit var mSearchByNameProgress: RelativeLayout
    lateinit var mSearchEditLayout: RelativeLayout
    lateinit var mSearchText: EditText
    lateinit var mSearchTextClear: ImageView
    lateinit var mCreateItem: FloatingActionButton
    lateinit var mItemLayout: RelativeLayout
    lateinit var mNoState: RelativeLayout

    /**
     * Current query text; updateList reads this field, so later pages follow the last query typed
     * rather than an argument.
     */
    var search = ""
    /**
     * Role names read from the "items" JSON array in the "item" preferences; rCreate..rDelete each
     * hold their role name when present in this list, or "" when absent.
     */
    var itemRoleList = arrayListOf<String>()
    var rCreate = ""
    var rRead = ""
    var rUpdate = ""
    var rDelete = ""
    /**
     * Filled from the pagination block of a page-one response: responseCount takes the total,
     * lastPageCount the last page number, which caps paging in scrollEvent.
     */
    var responseCount: Int? = null
    var lastPageCount: Int = 0


    /**
     * Backing list shared by search, updateList and the SearchAdapter; search replaces its
     * contents, updateList appends to it.
     */
    var mSearchResult = arrayListOf<ItemsModel.Data.Item>()

    var searchClearFlag = false

    /**
     * Variations returned for the last scanned barcode, one JSONObject per match with name, id,
     * itemId, barcode and sku.
     */
    var mDataList: ArrayList<JSONObject> = ArrayList()
    var searchControl = false
    var totalCount: Int? = null
    /**
     * Last scanned barcode text, set in setScannedData.
     */
    var code = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item)

        // Views and locationId are bound here, so this call must come before anything below that
        // touches them, including the first search.
        initialization()
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // The progress overlay stays visible until the first search response hides it.
        mSearchByNameProgress.visibility = View.VISIBLE

        /*** Toolbar ***/
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.white_left_arrow)
        supportActionBar?.title = locationName

        // Toolbar back arrow behaves like onBackPressed: it opens LocationActivity and finishes
        // this screen.
        toolbar.setNavigationOnClickListener {
            startActivity(Intent(mContext, LocationActivity::class.java))
            finish()
        }

        // Initial listing: empty query, page 1, for the stored location.
        search("", locationId, 1)


        mSearchText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int

            ) {

            }

            // Each keystroke restarts the listing from page 1. A query that is empty or only
            // whitespace falls to the else branch and reloads the unfiltered list, without showing
            // the progress overlay or the clear icon.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                val query = s.toString()

                if (!query.isBlank() && query.isNotEmpty()) {
                    mSearchResult.clear()
                    searchClearFlag = true
                    mSearchByNameProgress.visibility = View.VISIBLE
                    mSearchTextClear.visibility = View.VISIBLE
                    search = query
                    page = 1
                    search(search, locationId, 1)
                } else {
                    mSearchResult.clear()
                    search = ""
                    page = 1
                    search("", locationId, 1)
                }


            }

        })

        // Clearing the EditText also fires onTextChanged with an empty string, which itself calls
        // search(""); the explicit call below then requests page 1 again.
        mSearchTextClear.setOnClickListener {

            mSearchByNameProgress.visibility = View.GONE
            mSearchText.text.clear()
            search("", locationId, 1)
            mSearchTextClear.visibility = View.GONE
            searchClearFlag = false

        }

        mConnectionState.setOnClickListener {

            isNetworkConnected()

        }


        // The "items" value is a JSON array of strings, e.g. ["read","create"]; "[]" or an empty
        // string leaves itemRoleList empty, so every r-field becomes "".
        try {
            val sharedPreference: SharedPreferences = mContext.getSharedPreferences(
                "item",
                Context.MODE_PRIVATE
            )
            val result = sharedPreference.getString("items", "")


            val gson = Gson()
            if (result != "[]") {
                if (result!!.length > 0) {
                    try {
                        itemRoleList =
                            gson.fromJson(result, object : TypeToken<ArrayList<String>>() {}.type)

                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }

            rRead = if (itemRoleList.contains("read")) {
                "read"
            } else {
                ""
            }

            rCreate = if (itemRoleList.contains("create")) {
                "create"
            } else {
                ""
            }

            rUpdate = if (itemRoleList.contains("update")) {
                "update"
            } else {
                ""
            }

            rDelete = if (itemRoleList.contains("delete")) {
                "delete"
            } else {
                ""
            }


            // The create button opens the add-or-scan dialog.
            mCreateItem.setOnClickListener {

                scanDialog()

            }


        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The camera permission is requested up front, so the scanner opened later from scanDialog
        // can use the camera.
        if ((ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.CAMERA
            )) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                ZXING_CAMERA_PERMISSION
            )
        }

    }

    private fun initialization() {

        mIdleState = findViewById(R.id.idle)
        mActiveState = findViewById(R.id.active)
        mConnectionState = findViewById(R.id.connection_retry)
        // Builds networkReceiver; it must exist before onResume registers it, or the lateinit
        // access throws.
        network()

        mSearchEditLayout = findViewById(R.id.search_edit_layout)
        mSearchLayout = findViewById(R.id.search)
        mSearchListView = findViewById(R.id.search_by_name_listview)
        mSearchText = findViewById(R.id.search_filter_text)
        mSearchTextClear = findViewById(R.id.search_text_clear)
        mSearchByNameProgress = findViewById(R.id.search_progress_layout)
        mItemLayout = findViewById(R.id.item_layout)
        mNoState = findViewById(R.id.no_state)
        mCreateItem = findViewById(R.id.search_by_name_fab)
        val sharedPreference: SharedPreferences = mContext.getSharedPreferences(
            "loc", Context.MODE_PRIVATE
        )

        locationId = SupportUtils.locationId(mContext)
        // Reads the title from the "loc" preferences; when the key is missing, the toolbar shows
        // the literal default "locationName".
        locationName = sharedPreference.getString("locationName", "locationName")!!
        api.initialization()

    }

    /**
     * The page parameter only selects the page requested and does not change the page field;
     * callers reset that field themselves.
     */
    fun search(key: String, location: Int, page: Int) {

        // Emptying the list and notifying the current adapter clears the screen at once, before
        // the new response arrives; the size check below is therefore always true.
        mSearchResult.clear()
        (mSearchListView.adapter as? SearchAdapter)?.notifyDataSetChanged()
        try {

            if (mSearchResult.size == 0) {
                api.searchByName(
                    mContext,
                    key,
                    page,
                    location,
                    object : SearchByNameInterface {

                        override fun error() {
                            mSearchByNameProgress.visibility = View.GONE
                            Toast.makeText(
                                mContext,
                                "Some thing went wrong, Please try after sometime...",
                                Toast.LENGTH_LONG
                            ).show()

                        }

                        override fun success(response: Response<ItemsModel>) {

                            try {
                                val resp = response.body()!!
                                val data = resp.data

                                val items = data!!.items

                                // A non-empty page replaces the list and shows the item layout; an
                                // empty one shows the no-state view instead.
                                if (items!!.isNotEmpty()) {

                                    mSearchResult.clear()
                                    mItemLayout.visibility = View.VISIBLE
                                    mNoState.visibility = View.GONE
                                    for (i in items.indices) {
                                        mSearchResult.add(items[i]!!)
                                    }

                                } else {
                                    mItemLayout.visibility = View.GONE
                                    mNoState.visibility = View.VISIBLE
                                }

                                // Stored from every page-one response; lastPageCount decides in
                                // scrollEvent whether more pages can be requested.
                                responseCount = data.pagination!!.total!!
                                lastPageCount = data.pagination!!.lastPage!!

                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }

                            val adapter: SearchAdapter
                            // A new adapter is built for each fresh search, and the scroll
                            // listener is reattached to it below, so paging always notifies the
                            // adapter that is on screen.
                            adapter = SearchAdapter(
                                mContext, mSearchResult,
                                object : SearchClickInterface {

                                    // The id is passed through toString().toInt(), so it must be a
                                    // whole-number value, e.g. 42 or "42"; a value such as 42.0
                                    // throws NumberFormatException.
                                    override fun clicked(id: Any?, name: String) {

                                        // VariationActivity receives the item through these three
                                        // keys in the "id" preferences; checkDataSize writes the
                                        // same keys.
                                        val sharedPreference: SharedPreferences =
                                            mContext.getSharedPreferences("id", Context.MODE_PRIVATE)
                                        val edit = sharedPreference.edit()

                                        edit.putInt("id", id.toString().toInt())
                                        edit.putString("name", name)
                                        edit.putInt("locationId", locationId)
                                        edit.apply()

                                        val intent =
                                            Intent(mContext, VariationActivity::class.java)
                                        // Unlike the scan path, this screen stays open beneath
                                        // VariationActivity.
                                        startActivity(intent)

                                    }

                                })

                            mSearchListView.adapter = adapter


                            try {
                                scrollEvent(adapter)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }


                            mSearchByNameProgress.visibility = View.GONE
                        }

                        override fun failed(response: Response<ItemsModel>) {
                            mSearchByNameProgress.visibility = View.GONE
                            Toast.makeText(
                                mContext,
                                "Some thing went wrong, Please try after sometime...",
                                Toast.LENGTH_LONG
                            ).show()
                        }

                    })
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    fun scrollEvent(adapter: SearchAdapter) {

        // These hold the last positions reported by onScroll so onScrollStateChanged can tell
        // whether the list end is visible.
        var firstVisible: Int? = null
        var visibleCount: Int? = null
        var totalItems: Int? = null

        try {
            mSearchListView.setOnScrollListener(object : AbsListView.OnScrollListener {
                override fun onScroll(
                    view: AbsListView?,
                    firstVisibleItem: Int,
                    visibleItemCount: Int,
                    totalItemCount: Int
                ) {
                    firstVisible = firstVisibleItem
                    visibleCount = visibleItemCount
                    totalItems = totalItemCount
                }

                // The end is reached when first + visible equals the total, e.g. first 12 +
                // visible 8 = 20 of 20 rows. If page is 1 and lastPageCount is 3, page becomes 2
                // and that page is appended.
                override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {

                    // Both values are force-unwrapped, so onScroll must have reported at least
                    // once before any scroll-state change.
                    val lastItem: Int = firstVisible!! + visibleCount!!

                    if (totalItems != null && lastItem == totalItems) {
                        // Last Items Visible
                        if (page < lastPageCount) {
                            page += 1
                            updateList(locationId, page, adapter)
                        }
                    }
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Appends one more page to mSearchResult using the current search text, then notifies the
     * adapter that search built over that list.
     */
    fun updateList(locationId: Int, page: Int, adapter: SearchAdapter) {

        try {
            api.searchByName(
                mContext,
                search,
                page,
                locationId,
                object : SearchByNameInterface {

                    override fun error() {
                        Toast.makeText(
                            mContext,
                            "Some thing went wrong, Please try after sometime...",
                            Toast.LENGTH_LONG
                        ).show()
                    }

                    override fun success(response: Response<ItemsModel>) {

                        try {
                            val resp = response.body()!!
                            val data = resp.data
                            val items = data!!.items

                            // An empty page leaves the list and the visible layouts unchanged;
                            // only non-empty pages are appended.
                            if (items!!.isNotEmpty()) {


                                mItemLayout.visibility = View.VISIBLE

                                for (i in items.indices) {
                                    mSearchResult.add(items[i]!!)
                                }

                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        mSearchByNameProgress.visibility = View.GONE


                        adapter.notifyDataSetChanged()

                    }

                    // A failed page request leaves the list as it is, with no message.
                    override fun failed(response: Response<ItemsModel>) {

                    }

                })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }



    /**
     * Back opens LocationActivity explicitly and finishes this screen instead of relying on the
     * back stack.
     */
    override fun onBackPressed() {
        startActivity(Intent(mContext, LocationActivity::class.java))
        finish()
    }

    //inflate action bar (for searching)
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.search, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    /**
     * Creates the connectivity receiver only; registering and unregistering happen in onResume and
     * onPause.
     */
    private fun network() {
        try {
            networkReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {

                    if (intent?.extras != null) {
                        // Reads the NetworkInfo sent with CONNECTIVITY_ACTION; CONNECTED shows the
                        // active layout, any other state shows the idle one.
                        val ni = intent.extras!![ConnectivityManager.EXTRA_NETWORK_INFO] as NetworkInfo
                        if (ni != null && ni.state == NetworkInfo.State.CONNECTED) {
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

    private fun updateState(idle: Int, active: Int) {
        mIdleState.visibility = idle
        mActiveState.visibility = active
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two must stay matched.
        unregisterReceiver(networkReceiver)
    }

    override fun onResume() {
        super.onResume()
        // The result of isNetworkConnected is not used here; the visible state changes only
        // through the receiver.
        this.isNetworkConnected()
        this.registerReceiver(
            networkReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // IntentIntegrator returns null for results that are not from its scan request, and null
        // contents when the scan was cancelled; in both cases nothing happens.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            if (result.contents != null) {
                setScannedData(result.contents)
                Toast.makeText(this, result.contents, Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }


    private fun setScannedData(scannedData: String?) {


        // scannedData is non-null here because onActivityResult only passes non-null contents.
        code = scannedData!!
        mDataList.clear()

        try {

            api.searchByBarcode(mContext, code, object : GetVariationInterface {
                override fun success(response: Response<ResponseBody>) {

                    // The body must be a JSON object with data.variation as an array; a missing
                    // key makes getJSONObject or getJSONArray throw a JSONException.
                    val data = response.body()?.string()
                    val main = JSONObject(data)
                    val d = main.getJSONObject("data")

                    val values = d.getJSONArray("variation")
                    if (values.length() > 0) {

                        for (i in 0 until values.length()) {
                            val json = values.getJSONObject(i)
                            val name = json.getString("name")
                            // id and itemId go through toString().toInt(), so they must be whole
                            // numbers in the response.
                            val id = json["id"].toString().toInt()
                            val itemId = json["itemId"].toString().toInt()
                            val sku = json.getString("sku")
                            val barcode = json.getString("barcode")


                            val obj = JSONObject().apply {
                                put("name", name)
                                put("id", id)
                                put("itemId", itemId)
                                put("barcode", barcode)
                                put("sku", sku)
                            }


                            mDataList.add(obj)
                        }

                        // Runs once after every match is collected; checkDataSize uses only the
                        // first match.
                        checkDataSize()


                    } else {

                        // An empty variation array shows the "no item found" message and keeps
                        // this screen open.
                        Toast.makeText(
                            mContext,
                            resources.getString(R.string.no_item_found),
                            Toast.LENGTH_LONG
                        ).show()


                    }
                }

                // A failed barcode lookup shows nothing to the user.
                override fun failed(response: Response<ResponseBody>) {}

            })

        } catch (e: Exception) {
            e.printStackTrace()
        }


    }


    /**
     * Requires mDataList to be non-empty; setScannedData only calls it after adding at least one
     * match.
     */
    private fun checkDataSize() {

        val json = mDataList[0]

        val id = json["id"].toString()
        val name = json.getString("name")
        val itemId = json.getString("itemId")
        val sharedPreference: SharedPreferences = mContext.getSharedPreferences(
            "id",
            Context.MODE_PRIVATE
        )
        val edit = sharedPreference.edit()
        // The item id goes under the "id" key, not the variation id, matching what the list click
        // stores for an item.
        edit.putInt("id", itemId.toInt())
        edit.putString("name", name)
        edit.putInt("locationId", locationId)
        edit.apply()

        startActivity(Intent(mContext, VariationActivity::class.java))
        // This screen is finished after a scan, so back from VariationActivity does not return
        // here.
        finish()

    }

    /**
     * True only when an active network exists and reports connected or connecting; false when
     * there is no active network.
     */
    fun isNetworkConnected(): Boolean {
        val cm = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val ni = cm.activeNetworkInfo
        return ni != null && ni.isConnectedOrConnecting
    }


    /**
     * Shows a two-option dialog: one opens CreateVariationActivity, the other starts the barcode
     * scanner.
     */
    fun scanDialog() {


        try {


            // The transparent window background lets the dialog layout draw its own shape.
            val dialog = Dialog(this@ItemActivity)
            dialog.setContentView(R.layout.add_item_dialog)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val btnAddItem = dialog.findViewById<LinearLayout>(R.id.add_text)
            val btnScanItem = dialog.findViewById<LinearLayout>(R.id.scan_text)


            dialog.show()

            btnAddItem.setOnClickListener {


                dialog.dismiss()

                val intent = Intent(mContext, CreateVariationActivity::class.java)
                // This screen stays in the back stack behind CreateVariationActivity.
                startActivity(intent)


            }

            btnScanItem.setOnClickListener {

                dialog.dismiss()

                try {

                    // The scan result is delivered later through onActivityResult. The scanner
                    // accepts all barcode formats, opens camera 0 and uses the portrait capture
                    // screen without locking orientation.
                    val scanIntegrator = IntentIntegrator(this@ItemActivity)
                    scanIntegrator.setPrompt("scan a barcode")
                    scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                    scanIntegrator.setCameraId(0)
                    scanIntegrator.setCaptureActivity(CaptureActivityPortrait::class.java)
                    scanIntegrator.setOrientationLocked(false)
                    scanIntegrator.initiateScan()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }

            }


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }



}
