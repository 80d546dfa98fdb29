/*
 * Hosts the merchant app's main screen: a navigation drawer whose entries swap fragments into one
 * content frame, a location picker in the drawer header, a barcode scan hand-off and an
 * idle/active layout pair driven by connectivity broadcasts. On creation it binds views, reads the
 * read rights and report roles saved in shared preferences, hides the drawer entries the merchant
 * lacks rights for, and picks a starting screen from those rights. The location list is fetched
 * from the server into the header dropdown; picking a location saves it to the "loc" preferences
 * and rebuilds the current screen, using the last tapped drawer entry held in mMenuItem. Top-level
 * screens replace the frame without a back stack, while document screens are stacked so Back walks
 * back through them. The connectivity receiver is created in initialize, registered in onResume
 * and unregistered in onPause.
 */
package com.pridevan.merchant.Activity.NavigationDrawer

import android.app.Dialog
import android.app.Fragment
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.zxing.integration.android.IntentIntegrator
import com.miguelcatalan.materialsearchview.MaterialSearchView
import com.pridevan.merchant.Activity.LocationActivity
import com.pridevan.merchant.Activity.LoginActivity
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Dashboard.ReportMenu
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents.CreateDocumentFragment
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents.DocumentCreateInterface
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents.DocumentFragment
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents.FieldsListFragment
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents.FilesFragment
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents.FoldersFragment
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemMenu
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.LocationSalesReportFragment
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.PurchaseOrderFragment
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.TOTP.TOTPFragment
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.settings.SettingsFragment
import com.pridevan.merchant.Activity.VariationActivity
import com.pridevan.merchant.Activity.rating.RatingModal
import com.pridevan.merchant.Adapter.LocationAdapter
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.ApiModel.LocationModel
import com.pridevan.merchant.Endpoint.Interface.GetVariationInterface
import com.pridevan.merchant.Endpoint.Interface.LocationInterface
import com.pridevan.merchant.Interface.LocationOnClickInterface
import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.AclUtils
import com.pridevan.merchant.Utilities.PurchaseOrderACL
import com.pridevan.merchant.Utilities.RatingUtils
import com.pridevan.merchant.Utilities.SupportUtils

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Response

/**
 * Implements the drawer item listener itself, so onNavigationItemSelected receives every drawer
 * tap once onCreate registers this activity on the navigation view.
 */
class HomeActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * The same object as this, kept as a field so listener objects and callbacks below can use the
     * activity as a Context without a qualified this.
     */
    val mContext: HomeActivity = this
    lateinit var mIdleState: LinearLayout
    lateinit var mActiveState: LinearLayout
    lateinit var mConnectionState: Button
    lateinit var networkReceiver: BroadcastReceiver
    lateinit var mNavView: NavigationView
    lateinit var mMerchantName: TextView
    lateinit var mLocationName: TextView
    lateinit var mContentFrame: FrameLayout
    lateinit var mLocationDropdown: ImageView
    lateinit var mToolbarLayout: FrameLayout
    /**
     * True while the location list in the drawer header is open; showDropdown and hideDropdown
     * keep it in step with the layout's visibility and the arrow icon.
     */
    var mLocationFlag = false
    lateinit var mLocationListView: ListView
    /**
     * Holds only active locations, in server order; the adapter's selected position indexes into
     * this list, and merchantLocation holds their names at the same indexes.
     */
    var mLocationList = ArrayList<LocationModel.Data.Location>()
    var merchantLocation = ArrayList<String>()
    lateinit var mLocationLayout: RelativeLayout
    lateinit var toolbar: Toolbar
    var locAdapter: LocationAdapter? = null
    /**
     * Saved location id; initialize reads it from the "loc" preferences with a default of 0, so
     * after onCreate it is not null.
     */
    var locationId: Int? = null
    var api = Api()
    var locationName: String? = null
    /**
     * Index in mLocationList of the saved location, set by loadLocation; stays null when no active
     * location has the saved id.
     */
    var selectorPosition: Int? = null
    /**
     * Last drawer entry tapped; null until the first tap, which is how the location callback
     * decides between rerunning the start-screen choice and rebuilding the chosen screen.
     */
    var mMenuItem: MenuItem? = null
    var code = ""
    /**
     * Variations built from the last barcode lookup; cleared at the start of each lookup.
     */
    var mDataList = ArrayList<JSONObject>()
    /**
     * Raw text of the "report" preference, kept so onNavigationItemSelected can compare it with
     * "[]" after onCreate.
     */
    var json = ""
    lateinit var searchView: MaterialSearchView
    var trend = ""
    /**
     * Report roles decoded from json; stays as it was when the text is empty or is not a JSON
     * array of strings.
     */
    var rRoleList = ArrayList<String>()
    /**
     * Read rights filled by preferenceLogin; an empty string counts as no right in every
     * visibility and start-screen check in this class.
     */
    var iItemRead = ""
    var iCategoryRead = ""
    var iTaxRead = ""
    var purchaseRead = ""
    var settingsRead = ""


    /**
     * initialize must run first because setSupportActionBar and the drawer toggle use the lateinit
     * toolbar it assigns, and the preference checks write to the menu of mNavView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_layout)
        initialize()
        setSupportActionBar(toolbar)
        this.supportActionBar?.title = ""
        // syncState after adding the listener draws the toggle icon to match the drawer's current
        // open or closed state.
        val toggle = ActionBarDrawerToggle(this, findViewById<DrawerLayout>(R.id.drawer_layout), toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(toggle)
        toggle.syncState()

        if (!RatingUtils.isRatingShown(mContext)) {
            RatingModal(this).show()
        }

        try {
            // preferenceLogin comes before preferenceOthers because the latter reads the
            // read-right fields that the login callback fills; if that callback has not run yet,
            // they are still empty and every item, order and settings right reads as missing.
            preferenceLogin()
            preferenceOthers()

            findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
            // The header falls back to the literal text "name" when no profile name is stored.
            val sharedPref = mContext.getSharedPreferences("profile", Context.MODE_PRIVATE)
            val accountName = sharedPref.getString("name", "name")
            mMerchantName.text = accountName
        } catch (e: Exception) {
            e.printStackTrace()
        }
       // Outside the try, so an exception in the preference checks still lets the location list
       // load.
       loadLocation()

        mLocationDropdown.setOnClickListener {
            if (mLocationFlag) {
                hideDropdown()
            } else {
                showDropdown()
            }
        }

    }

    /**
     * Decides drawer visibility from the report roles and read rights, then chooses the first
     * screen. It is also rerun after a location change made before any drawer entry was tapped, so
     * the start screen is rebuilt by the same rules.
     */
    private fun preferenceOthers() {

        try {
            val preferences = mContext.getSharedPreferences("report", Context.MODE_PRIVATE)
            // The stored text is read twice: json keeps it for later checks and jsonText is
            // decoded; an absent key gives an empty string, which skips decoding.
            json = preferences.getString("report", "").toString()
            val gson = Gson()
            val jsonText = preferences.getString("report", "")
            if (jsonText!!.isNotEmpty()) {
                try {
                    val listType = object : TypeToken<ArrayList<String>>() {}.type
                    rRoleList = gson.fromJson(jsonText, listType)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Because && binds tighter than ||, the dashboard is hidden when the text is exactly
            // "[]" or when none of the five report roles is present; for example ["item-sales"]
            // keeps it visible, while an empty preference leaves rRoleList empty on the first run
            // and hides it.
            if (jsonText == "[]" || !rRoleList.contains("sales-summary") && !rRoleList.contains("item-sales") &&
                !rRoleList.contains("category-sales") && !rRoleList.contains("payment-methods") &&
                !rRoleList.contains("sales-trend")
            ) {
                mNavView.menu.findItem(R.id.nav_dashboard).isVisible = false
            }

            if (iItemRead.isEmpty() && iCategoryRead.isEmpty() && iTaxRead.isEmpty()) {
                mNavView.menu.findItem(R.id.nav_item).isVisible = false
            }
            if (purchaseRead.isEmpty()) {
                mNavView.menu.findItem(R.id.nav_orders).isVisible = false
            }
            if (settingsRead.isEmpty()) {
                mNavView.menu.findItem(R.id.settings).isVisible = false
            }
            // These two entries are set from AclUtils in both directions rather than only hidden,
            // so a rerun can show them again if the rights allow.
            mNavView.menu.findItem(R.id.nav_authenticator).isVisible =
                AclUtils.hasAppPermission(mContext, "account", "totp")
            mNavView.menu.findItem(R.id.nav_location_sales).isVisible =
                AclUtils.hasAppPermission(mContext, "report", "location-sales")

        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            // Start screen order: an "item" extra opens the item screen when any item, category or
            // tax right exists; otherwise reports when a report role exists, then items, then
            // purchase orders, then settings, else the no-permission screen. Example: no report
            // roles, no item rights and a non-empty purchaseRead lead to ordersPlaced.
            val flag = intent.getBooleanExtra("item", false)

            if (flag) {
                if (iItemRead.isEmpty() && iCategoryRead.isEmpty() && iTaxRead.isEmpty()) {
                    mNavView.menu.findItem(R.id.nav_item).isVisible = false
                } else itemFragment()
            }
            else if (json != "[]" && (rRoleList.contains("sales-summary") || rRoleList.contains("item-sales") || rRoleList.contains("category-sales") ||
                        rRoleList.contains("payment-methods") || rRoleList.contains("sales-trend"))) {
                reportFragment()
            } else {
                if (iItemRead.isEmpty() && iCategoryRead.isEmpty() && iTaxRead.isEmpty()) {
                    if (purchaseRead.isNotEmpty()) {
                        ordersPlaced()
                    } else if (settingsRead.isNotEmpty()) {
                        settingsFragment()
                    } else
                        noPermissionFragment()
                } else itemFragment()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Runs last, so this ACL check decides the orders entry's visibility, overriding the
        // purchaseRead checks above in either direction.
        mNavView.menu.findItem(R.id.nav_orders).isVisible = AclUtils.isAllowed(this, PurchaseOrderACL.READ)
    }

    /*
    Loads the read rights saved at login and hides the menu entries without them.
     */
    private fun preferenceLogin() {
        try {
           loginPreferenceDetails(mContext, object : PreferenceInterface {

                override fun pref(
                    item: String,
                    category: String,
                    tax: String,
                    purchase: String,
                    settings: String
                ) {
                    // The rights are stored before any entry is hidden, so preferenceOthers and
                    // later location changes read the same values this callback received.
                    iItemRead = item
                    iCategoryRead = category
                    iTaxRead = tax
                    purchaseRead = purchase
                    settingsRead = settings


                    if (iItemRead.isEmpty() && iCategoryRead.isEmpty() && iTaxRead.isEmpty()) {
                        mNavView.menu.findItem(R.id.nav_item).isVisible = false
                    }
                    if (purchaseRead.isEmpty()) {
                        mNavView.menu.findItem(R.id.nav_orders).isVisible = false
                    }
                    if (settingsRead.isEmpty()) {
                        mNavView.menu.findItem(R.id.settings).isVisible = false
                    }
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called only as the last start-screen choice, when no report, item, order or settings right
     * exists; the toolbar title is blanked.
     */
    private fun noPermissionFragment() {
        toolbar.title = ""
        val fragment = NoPermissionFragment()
        displayFragment(fragment)
    }

    /**
     * Fragments.
     */
    private fun reportFragment() {
        toolbar.title = "Report"
        clearMenu()
        // Each screen clears the toolbar menu first, so inflating the calendar menu does not add
        // to icons left by the previous screen.
        toolbar.inflateMenu(R.menu.calender_menu)
        val fragment = ReportMenu()
        // The activity is handed to ReportMenu through fields, set before the fragment is
        // committed into the frame.
        fragment.mContext = this
        fragment.mHomeActivity = this
        displayFragment(fragment)
    }

    private fun locationSalesReportFragment(){
        toolbar.title = "Location Sales Report"
        clearMenu()
        toolbar.inflateMenu(R.menu.calender_menu)
        val fragment = LocationSalesReportFragment()
        displayFragment(fragment)
    }

    private fun itemFragment() {
        toolbar.title = ""
        clearMenu()
        // The search menu goes with searchView, which onBackPressed closes before it falls through
        // to any fragment navigation.
        toolbar.inflateMenu(R.menu.search)
        val fragment = ItemMenu()
        fragment.mContext = mContext
        fragment.mHomeActivity = this
        displayFragment(fragment)
    }

    /**
     * Opens the header location list and flips the arrow icon up.
     */
    private fun showDropdown() {
        mLocationLayout.visibility = View.VISIBLE
        mLocationFlag = true
        mLocationDropdown.setImageResource(R.drawable.ic_up_arrow)
    }

    private fun hideDropdown() {
        mLocationLayout.visibility = View.GONE
        mLocationFlag = false
        mLocationDropdown.setImageResource(R.drawable.ic_down_arrow_white)
        // Also closes the drawer, so picking a location both collapses the list and returns the
        // user to the content.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
    }

    /**
     * Fetches locations, keeps the active ones and finds the saved location's row before building
     * the adapter. The failed and error callbacks have empty bodies, so on those paths no adapter
     * is set.
     */
    private fun loadLocation(){
        try {
            api.location(this, 1, object : LocationInterface {
                override fun success(response: Response<LocationModel>) {
                    try {
                        val locationModel = response.body()
                        val data = locationModel!!.data!!
                        val locationList = data.locations!!
                        if (locationList.isNotEmpty()) {
                            for (i in 0 until locationList.size) {
                                val location = locationList[i]!!
                                // isActive is compared with true, so a null flag counts as
                                // inactive and the location is dropped.
                                if (location.isActive == true) {
                                    mLocationList.add(location)
                                    val name = location.name!!
                                    merchantLocation.add(name)

                                    try {
                                        // Uses the index just appended, so the position matches
                                        // mLocationList, not the server list. Example: A(id 5,
                                        // active), B(id 7, inactive), C(id 9, active) with saved
                                        // id 9 gives mLocationList [A, C] and selectorPosition 1.
                                        // With duplicate ids, the last match wins.
                                        if (locationId == location.id) {
                                            selectorPosition = mLocationList.size - 1
                                        }

                                    } catch (e: Exception) {
                                        selectorPosition = 0
                                    }
                                }
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // Falls back to the first entry when the saved location is not in the list
                    loadAdapter(mLocationList, selectorPosition ?: 0)
                }

                override fun failed(response: Response<LocationModel>) {

                }

                override fun error(t: Throwable) {

                }

            })
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Builds the dropdown adapter with the given row marked as selected and binds it to the drawer
     * list view; a row tap saves the choice and calls this method again to move the mark.
     */
    private fun loadAdapter(locationList: ArrayList<LocationModel.Data.Location>, position: Int) {
        locAdapter = LocationAdapter(mContext, locationList, position, object : LocationOnClickInterface{
            override fun clicked(o: Any?, name: String?, position: Int, view: View?) {
                // o is stored as the location id after parsing its string form, so a value that is
                // not an integer string throws NumberFormatException.
                var id = Integer.parseInt(o.toString())
                val selectedName = name.toString()
                val sharedPref = mContext.getSharedPreferences("loc", Context.MODE_PRIVATE)
                val editor = sharedPref.edit()

                // The choice is saved in the "loc" preferences, which initialize and checkDataSize
                // read, and through SupportUtils; apply writes to disk in the background.
                editor.putInt("locationId", id)
                editor.putString("locationName", selectedName)
                editor.apply()
                SupportUtils.setLocationId(mContext, id)
                mLocationName.text = selectedName

                hideDropdown()
               // Rebuilding the adapter with the tapped position moves the selection mark to the
               // new row.
               loadAdapter(locationList, position)


                        // The current screen is rebuilt so it shows data for the new location.
                        // mMenuItem is null until a drawer entry has been picked, so the starting
                        // screen is picked again from the user's rights.
                        if (mMenuItem == null) {
                            preferenceOthers()
                        } else
                            displaySelectedScreen(mMenuItem!!.itemId)
            }
        })
        mLocationListView.adapter = locAdapter
    }

    /*
     alert dialog for logout
     */
    private fun merchantLogout() {
        // region Purpose: To logout the merchant application when click the Logout and back to login page.

        val logoutDialog = Dialog(this)
        // Reuses the delete confirmation layout; its prompt text is replaced below with the logout
        // question.
        logoutDialog.setContentView(R.layout.delete_dialog)

        // A transparent window background lets only the layout's own background show.
        logoutDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val promptMessage = logoutDialog.findViewById(R.id.prompt_message) as TextView
        val yes = logoutDialog.findViewById(R.id.yes) as TextView
        val no = logoutDialog.findViewById(R.id.no) as TextView
        logoutDialog.show()
        yes.setTextColor(Color.parseColor("#879977"))
        val hsv = FloatArray(3)
        // The red is darkened by scaling its HSV value by 0.8: pure red has value 1, so it becomes
        // 0.8, roughly #CC0000.
        Color.colorToHSV(Color.parseColor("#FF0000"), hsv)
        hsv[2] *= 0.8f
        no.setTextColor(Color.HSVToColor(hsv))

        promptMessage.text = resources.getString(R.string.sure_want_to_logout)
        yes.setOnClickListener {
            // Clears the rating state and each listed preference file before starting
            // LoginActivity; finish then removes this activity so Back from the login screen does
            // not return here.
            RatingUtils.clear(this)
            val sharedPref = mContext.getSharedPreferences("key", Context.MODE_PRIVATE)
            sharedPref.edit().clear().apply()

            val profilePref = mContext.getSharedPreferences("profile", Context.MODE_PRIVATE)
            profilePref.edit().clear().apply()

            val locationPref = mContext.getSharedPreferences("loc", Context.MODE_PRIVATE)
            locationPref.edit().clear().apply()

            val accountPref = mContext.getSharedPreferences("account", Context.MODE_PRIVATE)
            accountPref.edit().clear().apply()

            val appPolicyPref = mContext.getSharedPreferences("appPolicy", Context.MODE_PRIVATE)
            appPolicyPref.edit().clear().apply()

            val currencyPref = mContext.getSharedPreferences("currency", Context.MODE_PRIVATE)
            currencyPref.edit().clear().apply()

            val documentPref = mContext.getSharedPreferences("document", Context.MODE_PRIVATE)
            documentPref.edit().clear().apply()

            val inventoryPref = mContext.getSharedPreferences("inventory", Context.MODE_PRIVATE)
            inventoryPref.edit().clear().apply()

            val itemPref = mContext.getSharedPreferences("item", Context.MODE_PRIVATE)
            itemPref.edit().clear().apply()

            val locPref = mContext.getSharedPreferences("location", Context.MODE_PRIVATE)
            locPref.edit().clear().apply()

            val purchasePref = mContext.getSharedPreferences("purchase", Context.MODE_PRIVATE)
            purchasePref.edit().clear().apply()

            val preferences = mContext.getSharedPreferences("report", Context.MODE_PRIVATE)
            preferences.edit().clear().apply()

            startActivity(Intent(this, LoginActivity::class.java))
            logoutDialog.dismiss()
            finish()

        }

        no.setOnClickListener {
            logoutDialog.dismiss()
        }
        // endregion
    }

    /*
    initialization
     */
    fun initialize() {
        mIdleState = findViewById(R.id.idle)
        mActiveState = findViewById(R.id.active)
        mConnectionState = findViewById(R.id.connection_retry)
        // The receiver is only created here; onResume registers it, so this has to run in onCreate
        // before any onResume.
        network()
        api.initialization()
        mToolbarLayout = findViewById(R.id.home_toolbar)
        toolbar = findViewById(R.id.toolbar)
        mNavView = findViewById(R.id.nav_view)
        mContentFrame = findViewById(R.id.frame)
        // The location list and its layout are looked up inside the navigation view, and the name
        // and dropdown views inside its first header, not in the activity layout.
        mLocationListView = mNavView.findViewById(R.id.location_listview)
        mLocationLayout = mNavView.findViewById(R.id.location_layout)

        val headerView: View = mNavView.getHeaderView(0)
        mMerchantName = headerView.findViewById(R.id.merchant_name)
        mLocationDropdown = headerView.findViewById(R.id.location_dropdown)
        mLocationName = headerView.findViewById(R.id.location_name)
        searchView = findViewById(R.id.search_view)

        val sharedPref = mContext.getSharedPreferences("loc", Context.MODE_PRIVATE)
        locationId = sharedPref.getInt("locationId", 0)
        // Without a saved location, the header shows the literal text "locationName" and
        // locationId is 0.
        locationName = sharedPref.getString("locationName", "locationName")
        mLocationName.text = locationName
        searchView.setVoiceSearch(false)
    }

    /**
     * Handles the barcode scanner result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // parseActivityResult returns null for results that did not come from the scanner, so
        // other results pass through unhandled.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)

        if (result != null) {
            if (requestCode != 3) {
                // contents is null when the scan returned no code, for example when it was
                // cancelled.
                if (result.contents != null) {
                    setScannedData(result.contents)
                    Toast.makeText(mContext, result.contents, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Looks up the scanned barcode and opens the matching variation.
     */

    private fun setScannedData(scannedData: String?) {
        // Cleared first so an earlier scan's variations cannot be taken as the first match.
        mDataList.clear()
        try {
            // The only caller passes non-null contents, so the non-null assertion holds on that
            // path.
            api.searchByBarcode(mContext, scannedData!!, object : GetVariationInterface {
                override fun success(response: Response<ResponseBody>) {
                    val responseBody = response.body()?.string()
                    val json = JSONObject(responseBody)
                    val data = json.getJSONObject("data")
                    val variationArray = data.getJSONArray("variation")
                    // Each variation is copied into a new JSONObject with five fields; id and
                    // itemId go through toString before parsing, so both integer and
                    // integer-string values are accepted.
                    if (variationArray.length() > 0) {
                        for (i in 0 until variationArray.length()) {
                            val jsonObject = variationArray.getJSONObject(i)
                            val name = jsonObject.getString("name")
                            val id = Integer.parseInt(jsonObject.get("id").toString())
                            val itemId = Integer.parseInt(jsonObject.get("itemId").toString())
                            val sku = jsonObject.getString("sku")
                            val barcode = jsonObject.getString("barcode")
                            val variation = JSONObject()
                            variation.put("name", name)
                            variation.put("id", id)
                            variation.put("itemId", itemId)
                            variation.put("barcode", barcode)
                            variation.put("sku", sku)
                            mDataList.add(variation)
                        }
                        // Called once after the loop, so a barcode matching several variations
                        // still opens only the first.
                        checkDataSize()
                    } else {
                        Toast.makeText(
                            mContext,
                            resources.getString(R.string.no_item_found),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                // A failed response shows nothing to the user and leaves mDataList empty.
                override fun failed(response: Response<ResponseBody>) {

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Uses only the first match, and mDataList must be non-empty here. setScannedData calls this
     * only after adding at least one entry. The item id, not the variation id, is stored under
     * "id", along with the name and the current location.
     */
    private fun checkDataSize() {

        val jsonObject = mDataList[0]
        val id = jsonObject.get("id").toString()
        val name = jsonObject.getString("name")
        val itemId = jsonObject.getString("itemId")

        val sharedPref = mContext.getSharedPreferences("loc", Context.MODE_PRIVATE)

        val editor = mContext.getSharedPreferences("id", Context.MODE_PRIVATE).edit()
        editor.putInt("id", itemId.toInt())
        editor.putString("name", name)
        editor.putInt("locationId", sharedPref.getInt("locationId", 0))
        // commit writes synchronously, so the values are stored before startActivity runs.
        editor.commit()
        startActivity(
            Intent(mContext, VariationActivity::class.java)
        )


    }

    /**
     * Network check.
     */

    private fun network() {
        // Reads the NetworkInfo carried in the connectivity broadcast: a connected state shows the
        // active layout and hides the idle one, and anything else does the reverse.
        networkReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                // Broadcasts without extras are ignored and leave both layouts as they are.
                if (intent?.extras != null) {
                    val bundle = intent.extras!!
                    val networkInfo = bundle["networkInfo"] as NetworkInfo

                    if (networkInfo != null && networkInfo.state == NetworkInfo.State.CONNECTED) {
                        //We are connected to a network
                        updateState(View.GONE, View.VISIBLE)

                    } else {
                        //We are not connected to the internet
                        updateState(View.VISIBLE, View.GONE)

                    }
                }
            }
        }
    }

    /**
     * Both arguments are View visibility constants; callers pass opposite pairs, so exactly one of
     * the two layouts shows.
     */
    private fun updateState(idle: Int, active: Int) {
        mIdleState.visibility = idle
        mActiveState.visibility = active
    }

    /**
     * Counts a network that is still connecting as connected, and returns false when there is no
     * active network.
     */
    fun isNetworkConnected(): Boolean {
        val cm = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting

    }

    override fun onBackPressed() {
        // The active layout is hidden by the offline receiver; either way Back shows it again and
        // puts a fresh item screen in the frame.
        if (mActiveState.visibility == View.GONE) {
            scanStateVisibility(View.GONE, View.VISIBLE)
            val fragment = ItemMenu()
            fragment.mContext = mContext
            fragment.mHomeActivity = this
            displayFragment(fragment)

        } else if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(
            GravityCompat.START
        )
        else if (searchView.isSearchOpen())
            searchView.closeSearch()

        else {
            // In this class only displayDependentFragment adds back-stack entries, so Back steps
            // back through document screens, while top-level screens leave the stack empty and
            // lead to LocationActivity.
            val count: Int = getFragmentManager().backStackEntryCount

            if (count > 0) {
                getFragmentManager().popBackStack()
            } else {
                startActivity(Intent(mContext, LocationActivity::class.java))
                finish()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(networkReceiver)
    }

    override fun onResume() {
        super.onResume()
        isNetworkConnected()
        val connectionFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        // Registered here and unregistered in onPause, so each register has a matching unregister
        // and the layouts update only while the activity is in the foreground.
        registerReceiver(networkReceiver, connectionFilter)
    }


    /**
     * This dashboard check is narrower than the one in preferenceOthers: it hides the entry only
     * when the stored text is exactly "[]" and no report role is present.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (json == "[]" && !rRoleList.contains("sales-summary") && !rRoleList.contains("item-sales") &&
            !rRoleList.contains("category-sales") && !rRoleList.contains("payment-methods") &&
            !rRoleList.contains("sales-trend")
        ) {
            mNavView.menu.findItem(R.id.nav_dashboard).isVisible = false
        }

        // Remembered so a later location change rebuilds this same screen.
        mMenuItem = item
        displaySelectedScreen(item.itemId)
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        // Returning true marks the tapped entry as the selected item.
        return true
    }

    /**
     * Maps a drawer entry id to its screen; logout and rating open dialogs over the current screen
     * instead of replacing it, and ids not listed do nothing.
     */
    private fun displaySelectedScreen(itemId: Int) {

        when (itemId) {
            R.id.nav_dashboard -> {
                reportFragment()
            }

            R.id.nav_orders -> {
                ordersPlaced()
            }

            R.id.nav_item -> {
                itemFragment()
            }
            R.id.settings -> {
                settingsFragment()
            }

            R.id.nav_location_sales ->{
                locationSalesReportFragment()
            }

            R.id.nav_logout -> {
                merchantLogout()
            }
            R.id.nav_authenticator -> {
                authenticatorFragment()
            }
            R.id.nav_documents -> foldersFragment()
            R.id.nav_rating ->{
                val ratingModal =  RatingModal(mContext)
                ratingModal.show()
            }

        }
    }

    private fun authenticatorFragment() {
        toolbar.title = "Authenticator"
        clearMenu()
        val fragment = TOTPFragment()
        displayFragment(fragment)
    }

    private fun foldersFragment() {
        clearMenu()
        val fragment = FoldersFragment()
        fragment.mContext = this
        displayFragment(fragment)
    }

    /**
     * documentFragment, filesFragment, createDocumentFragment and fieldsListFragment are public
     * and all use displayDependentFragment, so each lands on the back stack and Back returns to
     * the screen that opened it.
     */
    fun documentFragment(folderId: Int, name: String) {
        clearMenu()
        val fragment = DocumentFragment()
        fragment.mContext = this
        fragment.folderId = folderId
        fragment.folderName = name
        displayDependentFragment(fragment)
    }

    /**
     * Called at the start of every screen switch; the try keeps a failure here to a printed stack
     * trace.
     */
    fun clearMenu() {
        try {
            toolbar.menu.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun filesFragment(documentId: Int, name: String) {
        clearMenu()
        val fragment = FilesFragment()
        fragment.mContext = this
        fragment.documentId = documentId
        fragment.documentName = name
        displayDependentFragment(fragment)
    }

    fun createDocumentFragment(folderId: Int, callback: DocumentCreateInterface) {
        clearMenu()
        val fragment = CreateDocumentFragment()
        fragment.mContext = this
        fragment.folderId = folderId
        // Passes the caller's callback on to the create screen through a field, alongside the
        // folder id.
        fragment.mCallback = callback
        displayDependentFragment(fragment)
    }

    fun fieldsListFragment(folderId: Int) {
        clearMenu()
        val fragment = FieldsListFragment()
        fragment.mContext = this
        fragment.folderId = folderId
        displayDependentFragment(fragment)
    }

    /**
     * Leaves the toolbar title as the previous screen set it and adds the filter menu.
     */
    fun ordersPlaced() {
        clearMenu()
        toolbar.inflateMenu(R.menu.filter_menu)
        val fragment = PurchaseOrderFragment()
        displayFragment(fragment)
    }


    private fun settingsFragment() {
        clearMenu()
        toolbar.title = "Settings"
        val fragment = SettingsFragment()
        fragment.mContext = this
        displayFragment(fragment)
    }


    /**
     * Replaces whatever is in the frame without adding to the back stack, so Back from here moves
     * on to the later steps in onBackPressed; commit is asynchronous, so the swap happens on a
     * later main-thread pass.
     */
    fun displayFragment(fragment: Fragment) {
        val fragmentManager = fragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.frame, fragment)
        fragmentTransaction.commit()
    }

    private fun displayDependentFragment(fragment: Fragment) {
        val fragmentManager = fragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.frame, fragment)
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    /**
     * Sets only the active layout's visibility, from layout.
     */
    fun scanStateVisibility(barcode: Int, layout: Int) {
        mActiveState.visibility = layout

    }


}
