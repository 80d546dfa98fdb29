/*
 * Hosts the item-management screen inside HomeActivity, with Item, Category and Tax tabs shown
 * according to role lists kept in shared preferences. onCreateView binds the views, then
 * preferenceItem fills fragmentList and the TabLayout in step, so a tab's position is also its
 * fragment's index, and the first fragment is shown. Picking a tab sets the item/category/tax
 * flags and the floating button, and the button's click handler reads those flags to open the
 * add-or-scan dialog or the category or tax modal. A barcode lookup saves the first stored
 * variation to preferences and opens VariationActivity.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.Fragment
import android.app.FragmentManager
import android.app.FragmentTransaction
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.zxing.integration.android.IntentIntegrator
import com.pridevan.merchant.Activity.CaptureActivityPortrait
import com.pridevan.merchant.Activity.CreateVariationActivity
import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemFragment.Category_Fragment
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemFragment.ItemFragment
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemFragment.Modal.AddCategory
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemFragment.Modal.AddTax
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemFragment.TaxFragment
import com.pridevan.merchant.Activity.VariationActivity
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.Interface.GetVariationInterface
import com.pridevan.merchant.R

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Response

/**
 * The fields hold the views and the permission state this fragment shares with its tab listener
 * and click handler, plus the scan results.
 */
class ItemMenu : Fragment() {
    lateinit var mViewPager: FrameLayout
    lateinit var mTabLayout: TabLayout
    /**
     * Starts as a placeholder HomeActivity and is replaced in onAttach when the host is a
     * HomeActivity; shared preferences, dialogs and the child fragments all use it.
     */
    var mContext: HomeActivity = HomeActivity()
    var locationId = 0
    var locationName: String = ""
    var api: Api = Api()
    /**
     * These three flags choose the floating button's action; changeButton keeps just one of them
     * true. Item starts true, so before any tab is picked the button opens the scan dialog.
     */
    var item = true
    var category = false
    var tax = false
    var search = ""
    lateinit var mCreateItem: FloatingActionButton
    /**
     * This is lateinit and is not assigned in this class, so it must be set from outside before
     * onCreateView, scanning or checkDataSize runs, or Kotlin throws on access.
     */
    lateinit var mHomeActivity: HomeActivity
    /**
     * This is the request code passed with the camera permission request. Because the request goes
     * through mContext, its result reaches the activity, not this fragment.
     */
    val ZXING_CAMERA_PERMISSION: Int = 1
    var code: String = ""
    /**
     * Holds the variations found by barcode lookups. Entries are only ever appended, and
     * checkDataSize reads index 0.
     */
    var mDataList = ArrayList<JSONObject>()
    var itemRoleList: ArrayList<String> = ArrayList<String>()
    var canCreateItem = false
    var categoryRoleList: ArrayList<String> = ArrayList<String>()
    var canCreateCategory = false
    var taxRoleList: ArrayList<String> = ArrayList<String>()
    var canCreateTax = false
    var readPermission: String = ""
    var updatePermission: String = ""
    var deletePermission: String = ""
    var fragmentList: ArrayList<Fragment> = ArrayList()

    /**
     * This uses the older Activity-based callback of the platform Fragment class.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is HomeActivity) {
            mContext = activity
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater?,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The inflater is nullable here. If it is null, the view is null and initialize fails on
        // its non-null assertion.
        val view = inflater?.inflate(R.layout.activity_home, container, false)

        initialize(view)

        // This throws if mHomeActivity was never set.
        mHomeActivity.mToolbarLayout.visibility = View.VISIBLE

        // This must run after initialize, because it writes to mTabLayout and mCreateItem.
        preferenceItem()

        // This assumes preferenceItem added at least one tab. With no "read" role in any list,
        // fragmentList is empty and this index lookup throws.
        displayFragment(fragmentList[0])

        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                mCreateItem.visibility = View.GONE
                // Sorts the fragment by the start of its toString(), which begins with its class
                // name, so "Item" matches ItemFragment, "Cat" matches Category_Fragment, and
                // anything else counts as tax.
                val selectedFragment = when {
                    fragmentList[tab!!.position].toString().startsWith("Item") -> {
                        "item"
                    }
                    fragmentList[tab.position].toString().startsWith("Cat") -> {
                        "category"
                    }
                    else -> {
                        "tax"
                    }
                }
                when (selectedFragment) {
                    "item" -> {
                        if (canCreateItem) {
                            mCreateItem.visibility = View.VISIBLE
                        } else {
                            mCreateItem.visibility = View.GONE
                        }
                        mCreateItem.setImageResource(R.drawable.logo_white)
                        changeButton(true, false, false)
                    }
                    "category" -> {
                        if (canCreateCategory) {
                            mCreateItem.visibility = View.VISIBLE
                        } else {
                            mCreateItem.visibility = View.GONE
                        }
                        mCreateItem.setImageResource(R.drawable.ic_add)
                        changeButton(false, true, false)
                    }
                    "tax" -> {
                        if (canCreateTax) {
                            mCreateItem.visibility = View.VISIBLE
                        } else {
                            mCreateItem.visibility = View.GONE
                        }
                        mCreateItem.setImageResource(R.drawable.ic_add)
                        changeButton(false, false, true)
                    }
                }
                // tab.position can index fragmentList directly because tabs and fragments are
                // always added in pairs and in the same order.
                displayFragment(fragmentList[tab.position])
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })

        // The flags checked here were set by the last tab selection.
        mCreateItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (item) {
                    scanDialog(mHomeActivity)
                } else if (category) {
                    addCategory()
                } else if (tax) {
                    addTax()
                }
            }
        })
        return view
    }

    /**
     * Adds all three sections no matter what roles are held, pairing each tab with its fragment
     * just as preferenceItem does.
     */
    private fun allFragments() {
        fragmentList.add(itemFragment())
        mTabLayout.addTab(mTabLayout.newTab().setText("Item"))

        fragmentList.add(categoryFragment())
        mTabLayout.addTab(mTabLayout.newTab().setText("Category"))

        fragmentList.add(taxFragment())
        mTabLayout.addTab(mTabLayout.newTab().setText("Tax"))
    }

    /**
     * Each section's role list is a JSON string array kept under its own key in the "item"
     * preferences. An empty string or "[]" skips parsing and leaves the list as it was. A
     * section's tab is added only when its list contains "read", and its create flag comes from
     * "create". For example, items ["read","create"], category "[]" and tax ["read"] give
     * fragmentList [ItemFragment, TaxFragment], a visible button and canCreateItem true.
     */
    private fun preferenceItem() {
        try {
            //Prepare array for items
            val sharedPreferences = mContext.getSharedPreferences("item", Context.MODE_PRIVATE)

            val items = sharedPreferences.getString("items", "")
            val gson = Gson()
            if (items != "[]") {
                if (items.length > 0) {
                    try {
                        val type = object : TypeToken<ArrayList<String>>() {}.type
                        // If parsing fails, the exception is only printed and itemRoleList keeps
                        // its previous contents.
                        itemRoleList = gson.fromJson(items, type)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }

            // Only the item list supplies the read, update and delete permission strings. Each
            // string is either the role name or empty.
            readPermission = if (itemRoleList.contains("read")) {
                "read"
            } else {
                ""
            }

            if (itemRoleList.contains("read")) {
                fragmentList.add(itemFragment())
                mTabLayout.addTab(mTabLayout.newTab().setText("Item"))
            }

            canCreateItem = itemRoleList.contains("create")

            // This sets the button for the item section at start-up. The category and tax flags
            // only affect the button once their tab is selected.
            if (canCreateItem) {
                mCreateItem.visibility = View.VISIBLE
            } else {
                mCreateItem.visibility = View.GONE
            }

            updatePermission = if (itemRoleList.contains("update")) {
                "update"
            } else {
                ""
            }
            deletePermission = if (itemRoleList.contains("delete")) {
                "delete"
            } else {
                ""
            }

            //Prepare array for category
            val categorys = sharedPreferences.getString("category", "")
            val gsonCategory = Gson()
            if (categorys != "[]") {
                if (categorys.length > 0) {
                    try {
                        val type = object : TypeToken<ArrayList<String>>() {}.type
                        categoryRoleList = gsonCategory.fromJson(categorys, type)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }

            if (categoryRoleList.contains("read")) {
                fragmentList.add(categoryFragment())
                mTabLayout.addTab(mTabLayout.newTab().setText("Category"))
            }

            canCreateCategory = categoryRoleList.contains("create")

            //Prepare array for tax
            val taxs = sharedPreferences.getString("tax", "")
            val gsonTax = Gson()
            if (taxs != "[]") {
                if (taxs.length > 0) {
                    try {
                        val type = object : TypeToken<ArrayList<String>>() {}.type
                        taxRoleList = gsonTax.fromJson(taxs, type)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }

            if (taxRoleList.contains("read")) {
                fragmentList.add(taxFragment())
                mTabLayout.addTab(mTabLayout.newTab().setText("Tax"))
            }

            canCreateTax = taxRoleList.contains("create")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Passes the host activity to the new fragment. The item and category factories below also
     * give their fragment a back-reference to this menu.
     */
    fun taxFragment(): Fragment {
        val mFragment = TaxFragment()
        mFragment.mContext = mContext
        return mFragment
    }

    fun categoryFragment(): Fragment {
        val mFragment = Category_Fragment()
        mFragment.mItemMenu = this
        mFragment.mContext = mContext
        return mFragment
    }

    fun itemFragment(): Fragment {
        val mFragment = ItemFragment()
        mFragment.mItemMenu = this
        mFragment.mContext = mContext
        return mFragment
    }

    /**
     * The modal gets this menu as well as the context, so it can call back into it.
     */
    fun addTax() {
        val addTax = AddTax(mContext, this)
        addTax.init()
    }

    fun addCategory() {
        val category = AddCategory(mContext, this)
        category.init()
    }

    /**
     * The parameter hides the field of the same name, so the null check below tests the argument.
     */
    fun scanDialog(mHomeActivity: HomeActivity) {
        try {
            val addItemDialog = Dialog(mContext)
            addItemDialog.setContentView(R.layout.add_item_dialog)

            // The transparent window background lets the dialog layout's own shape show through.
            addItemDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val addText = addItemDialog.findViewById<View>(R.id.add_text) as LinearLayout
            val scanText = addItemDialog.findViewById<View>(R.id.scan_text) as LinearLayout
            addItemDialog.show()

            // The "add" choice closes the dialog and opens CreateVariationActivity to enter a
            // variation by hand.
            addText.setOnClickListener {
                addItemDialog.dismiss()
                val intent = Intent(mContext, CreateVariationActivity::class.java)
                startActivity(intent)
            }

            scanText.setOnClickListener {
                // Without camera permission, the dialog stays open while the request and the toast
                // appear, so the user has to tap scan again once access is granted.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mContext, arrayOf(Manifest.permission.CAMERA), ZXING_CAMERA_PERMISSION)
                    Toast.makeText(mContext, "Please allow camera access permission", Toast.LENGTH_SHORT).show()
                } else {
                    addItemDialog.dismiss()
                    // Any exception from starting the scanner is swallowed with no message.
                    try {
                        if (mHomeActivity != null) {
                            startScanning()
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun changeButton(item: Boolean, category: Boolean, tax: Boolean) {
        this.item = item
        this.category = category
        this.tax = tax
    }

    /**
     * Replaces whatever is in R.id.container with the given fragment. commit() is asynchronous, so
     * the swap happens after this method returns.
     */
    fun displayFragment(fragment: Fragment) {
        val fm: FragmentManager = fragmentManager
        val fragmentTransaction: FragmentTransaction = fm.beginTransaction()
        fragmentTransaction.replace(R.id.container, fragment)
        fragmentTransaction.commit()
    }

    /**
     * The view must be non-null. The location comes from the "loc" preferences, with defaults of 0
     * and "locationName" when none is stored, and any failure there is only printed.
     */
    fun initialize(view: View?) {
        mCreateItem = view!!.findViewById(R.id.search_by_name_fab)
        mTabLayout = view.findViewById(R.id.tabs)
        mViewPager = view.findViewById(R.id.container)

        try {
            val loc = mContext.getSharedPreferences("loc", Context.MODE_PRIVATE)
            locationId = loc.getInt("locationId", 0)
            locationName = loc.getString("locationName", "locationName")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The Api instance is initialized here, before any lookup such as searchByBarcode is made.
        api.initialization()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops this fragment from adding options-menu items once it is destroyed.
        setHasOptionsMenu(false)
    }

    /**
     * The scan starts from mHomeActivity, so its result comes back to that activity, not to this
     * fragment. Every barcode format is accepted, the camera with id 0 is used, and the screen is
     * CaptureActivityPortrait with orientation left unlocked.
     */
    fun startScanning() {
        val integrator = IntentIntegrator(mHomeActivity)
        integrator.setPrompt("scan a barcode")
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
        integrator.setCameraId(0)
        integrator.setCaptureActivity(CaptureActivityPortrait::class.java)
        integrator.setOrientationLocked(false)
        integrator.initiateScan()
    }

    /**
     * A null scanCode throws at the non-null assertion before any request is made.
     */
    private fun setScannedData(scanCode: String?) {
        code = scanCode!!
        api.searchByBarcode(mContext, scanCode, object : GetVariationInterface {
            override fun success(response: Response<ResponseBody>) {
                // The body is read as a string and parsed, expecting data.variation to be a JSON
                // array.
                val result: String = response.body()!!.string()
                val jsonObject = JSONObject(result)
                val jsonObjectData = jsonObject.getJSONObject("data")
                val array = jsonObjectData.getJSONArray("variation")
                if (array.length() > 0) {
                    for (i in 0..(array.length() - 1)) {
                        val mObject = array.getJSONObject(i)
                        val name = mObject.getString("name")
                        // The id and itemId values are turned to text and then to Int, so both
                        // numbers and numeric strings work. For example, "12" becomes 12, while a
                        // non-numeric value throws.
                        val id = mObject.get("id").toString().toInt()
                        val itemId = mObject.get("itemId").toString().toInt()
                        val sku = mObject.getString("sku")
                        val barcode = mObject.getString("barcode")
                        val mObj = JSONObject()
                        mObj.put("name", name)
                        mObj.put("id", id)
                        mObj.put("itemId", itemId)
                        mObj.put("barcode", barcode)
                        mObj.put("sku", sku)
                        mDataList.add(mObj)
                    }
                    // Runs once after all entries have been appended. The toast is shown only when
                    // the array is empty.
                    checkDataSize()
                } else {
                    Toast.makeText(mContext, resources.getString(R.string.no_item_found), Toast.LENGTH_LONG).show()
                }
            }

            // A failed response is ignored, so nothing is shown to the user.
            override fun failed(response: Response<ResponseBody>) {

            }
        })

    }

    /**
     * Uses element 0 of mDataList, which is the oldest appended entry. Its itemId, stored as an
     * Int, comes back as a string through getString (5 becomes "5") and is turned back into an
     * Int.
     */
    private fun checkDataSize() {
        val mObject = mDataList[0]
        val variationId = mObject["id"].toString()
        val name = mObject.getString("name")
        val itemId = mObject.getString("itemId")

        val loc = mContext.getSharedPreferences("loc", Context.MODE_PRIVATE)
        // VariationActivity is given the item id, the name and the current location id through the
        // "id" preferences rather than intent extras. The location id is copied from "loc".
        val preferences = mContext.getSharedPreferences("id", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putInt("id", itemId.toInt())
        editor.putString("name", name)
        editor.putInt("locationId", loc.getInt("locationId", 0))
        editor.apply()
        val intent = Intent(mContext, VariationActivity::class.java)
        startActivity(intent)
        // Finishing the host activity takes HomeActivity off the back stack, so going back from
        // VariationActivity does not return to this screen.
        mHomeActivity.finish()
    }

    override fun onResume() {
        super.onResume()
    }
}
