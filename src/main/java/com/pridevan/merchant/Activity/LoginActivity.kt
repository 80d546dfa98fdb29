package com.pridevan.merchant.Activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Bundle
import android.text.TextUtils
import android.text.format.Formatter
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.Interface.LoginInterface
import com.pridevan.merchant.R

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Response

/**
 * Login screen: it takes an email and password, sends them with the device's Wi-Fi IP through
 * Api.login, and on success copies merchant, employee and policy data from the response into
 * several SharedPreferences files before it opens LocationActivity. While resumed, it also swaps
 * the idle and active layouts in response to connectivity broadcasts.
 */
class LoginActivity : AppCompatActivity() {

    /**
     * Set when the activity is constructed and refers to the activity itself; the login callbacks
     * use it for preferences, toasts and the LocationActivity intent.
     */
    val mContext: Context = this@LoginActivity
    /**
     * Assigned by network() inside initialize(); onResume registers it and onPause unregisters it,
     * so it must exist before the first onResume.
     */
    lateinit var networkReceiver : BroadcastReceiver
    lateinit var mLoginEmail: EditText
    lateinit var mLoginPassword: EditText
    lateinit var mLoginSubmit: Button
    lateinit var mIdleState: LinearLayout
    lateinit var mActiveState: LinearLayout
    lateinit var mConnectionState: Button
    lateinit var mSignup: TextView
    lateinit var mProgress: RelativeLayout
    lateinit var mVersion: TextView
    /**
     * Api.initialization() is called on this instance in initialize(), before any submit click can
     * reach api.login.
     */
    val api: Api = Api()

    /**
     * Looked up on first access, which happens in onCreate after setContentView; reading it before
     * the layout is set would find no view and fail the non-null type.
     */
    val mPasswordToggle: CheckBox by lazy {
        findViewById<CheckBox>(R.id.checkbox_show_password)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // The layout must be set before initialize(), because initialize() binds every lateinit
        // view with findViewById.
        setContentView(R.layout.activity_login)

        initialize()

        // Set version text
        mVersion.text = "Version:2.3"

        // Full-screen flag hides the status bar on this screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        // The retry button only re-queries connectivity; the idle and active layouts change only
        // through the receiver built in network().
        mConnectionState.setOnClickListener{
            isNetworkConnected()
        }
        // Field text is read at click time, so whatever is typed when the button is pressed is
        // what gets validated and sent.
        mLoginSubmit.setOnClickListener {
            submitDetails(mLoginEmail.text.toString(), mLoginPassword.text.toString())
        }

        // Opens the registration page through signupLink rather than inside the app.
        mSignup.setOnClickListener {
            signupLink("https://app.merchant-portal.example/account/register")
        }

        // Add click listener to CheckBox
        mPasswordToggle.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Show password
                mLoginPassword.inputType = android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                // Hide password
                mLoginPassword.inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
        }
    }

    /**
     * Starts an ACTION_VIEW intent for the URL, so another app handles the page; if no app can
     * handle it, startActivity throws ActivityNotFoundException and nothing here catches it.
     */
    private fun signupLink(url: String){
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    /**
     * Sends a login request when the email is not blank and the password is not empty; otherwise
     * it puts error messages on the fields. No request is made on the error path.
     */
    private fun submitDetails(email: String, password: String) {
        // isNotBlank already implies isNotEmpty; an email of spaces is rejected, but a password of
        // spaces such as "   " passes and is sent.
        if (email.isNotEmpty() && email.isNotBlank() && password.isNotEmpty()) {
            // The progress overlay stays visible until either callback, success or failed, sets it
            // back to GONE.
            mProgress.visibility = View.VISIBLE
            val wifi = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val wInfo = wifi.connectionInfo
            val ip = Formatter.formatIpAddress(wInfo.ipAddress)
            // The result comes back through the LoginInterface object: success receives the
            // response, and failed receives a possibly null response.
            api.login(this@LoginActivity,
                email,
                password,
                ip,
                object : LoginInterface {
                    // Parses the body in a fixed order: required currency and timezone first, then
                    // profile, then policy, then saves currency and timezone and navigates. A
                    // JSONException in the required fields jumps to the outer catch, so no profile
                    // or policy data is written and the screen stays open.
                    override fun success(response: Response<ResponseBody?>) {
                        try {
                            // Parse response
                            val jObject = JSONObject(response.body()?.string())
                            // data.info.merchant.currency_code and timezone are required:
                            // getJSONObject and getString throw if any of them is missing.
                            val data = jObject.getJSONObject("data")
                            val info = data.getJSONObject("info")
                            val currencyCode = info.getJSONObject("merchant").getString("currency_code")
                            val timezone = info.getJSONObject("merchant").getString("timezone")
                            // Profile fields share one editor that is applied at the end, so if
                            // any key is missing, none of the four profile values is saved, but
                            // login still continues.
                            try {
                                val employeeName = info.getString("name")
                                val employeeId = info.getString("id")
                                val merchantLogo = info.getJSONObject("merchant").getString("logo_url")
                                val profile = mContext.getSharedPreferences("profile", MODE_PRIVATE)
                                val profileEditor = profile.edit()
                                profileEditor.putString("name", employeeName)
                                profileEditor.putLong("merchantId", info.getJSONObject("merchant").getLong("id"))
                                // The employee id is read as a string and stored as a Long after
                                // toLong; merchantId is read directly as a long.
                                profileEditor.putLong("employeeId", employeeId.toLong())
                                profileEditor.putString("logoUrl", merchantLogo)
                                profileEditor.apply()
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                            // A missing "policy" object becomes an empty object, so every has()
                            // check below is false and each list below is saved as "[]". This
                            // block catches any Exception, so a failure here still lets the user
                            // reach LocationActivity.
                            try {
                                val policy = if (data.has("policy")) {
                                    data.getJSONObject("policy")
                                }else{
                                    JSONObject()
                                }

                                // getString coerces the value to text, so an "account" array is
                                // stored here as its JSON text under the key "account".
                                if (policy.has("account")) {
                                    val accountSettings = mContext.getSharedPreferences("account", MODE_PRIVATE)
                                    val settingEditor = accountSettings.edit()
                                    settingEditor.putString("account", policy.getString("account"))
                                    settingEditor.apply()
                                }
                                // Stores "report" as text under "reports"; the same file gets
                                // "report" and "trend" further down through a separate editor.
                                if (policy.has("report")) {
                                    val reportOption = mContext.getSharedPreferences("report", MODE_PRIVATE)
                                    val reportEditor = reportOption.edit()
                                    reportEditor.putString("reports", policy.getString("report"))
                                    reportEditor.apply()
                                }
                                // The same pattern repeats for each policy key below: a missing
                                // key gives an empty JSONArray, each element is read with
                                // getString, and Gson writes the list. For example,
                                // ["create","read"] is stored as ["create","read"] and a missing
                                // key as [].
                                val purchaseOrder = if (policy.has("inventory-purchase-order")) {
                                    policy.getJSONArray("inventory-purchase-order")
                                }else{
                                    JSONArray()
                                }
                                val purchaseList = ArrayList<String>()
                                purchaseList.clear()
                                for (i in 0 until purchaseOrder.length()) {
                                    purchaseList.add(purchaseOrder.getString(i))
                                }
                                val orderJson = Gson()
                                val orderList = orderJson.toJson(purchaseList)
                                val purchaseOption = mContext.getSharedPreferences("purchase", MODE_PRIVATE)
                                val orderEditor = purchaseOption.edit()
                                orderEditor.putString("purchase_order", orderList)
                                orderEditor.apply()
                                // getJSONArray throws if "report" holds something other than an
                                // array; that aborts the rest of this block, so item, inventory,
                                // account settings and document lists are not written.
                                val reportList = if (policy.has("report")) {
                                    policy.getJSONArray("report")
                                }else{
                                    JSONArray()
                                }
                                val reportArray = ArrayList<String>()
                                reportArray.clear()
                                for (i in 0 until reportList.length()) {
                                    reportArray.add(reportList.getString(i))
                                }
                                val transactions = if (policy.has("transactions")) {
                                    policy.getJSONArray("transactions")
                                }else{
                                    JSONArray()
                                }
                                // Becomes "read" if any element equals "read" and stays empty
                                // otherwise; ["create","read"] gives "read", and [] or ["create"]
                                // gives "".
                                var transactionTrend = ""
                                for (i in 0 until transactions.length()) {
                                    if (transactions[i] == "read") {
                                        transactionTrend = "read"
                                    }
                                }
                                val reportJson = Gson()
                                val reportEntries = reportJson.toJson(reportArray)
                                // Same "report" file as at the earlier write; the keys differ, so
                                // "reports" is kept next to "report" and "trend".
                                val reportSettings = mContext.getSharedPreferences("report", MODE_PRIVATE)
                                val editor = reportSettings.edit()
                                editor.putString("report", reportEntries)
                                editor.putString("trend", transactionTrend)
                                editor.apply()


                                // Item permissions
                                try {
                                    val items = if (policy.has("item")) {
                                        policy.getJSONArray("item")
                                    }else{
                                        JSONArray()
                                    }
                                    val itemList = ArrayList<String>()
                                    for (i in 0 until items.length()) {
                                        itemList.add(items.getString(i))
                                    }
                                    val itemJson = Gson()
                                    val categoryJson = Gson()
                                    val taxJson = Gson()
                                    val itemEntries = itemJson.toJson(itemList)

                                    val category = if (policy.has("item-categories")) {
                                        policy.getJSONArray("item-categories")
                                    }else{
                                        JSONArray()
                                    }
                                    val categoryList = ArrayList<String>()
                                    for (i in 0 until category.length()) {
                                        categoryList.add(category.getString(i))
                                    }
                                    val categoryEntries = categoryJson.toJson(categoryList)

                                    val taxes = if (policy.has("item-taxes")) {
                                        policy.getJSONArray("item-taxes")
                                    }else{
                                        JSONArray()
                                    }
                                    val taxList = ArrayList<String>()
                                    taxList.clear()
                                    for (i in 0 until taxes.length()) {
                                        taxList.add(taxes.getString(i))
                                    }
                                    val taxEntries = taxJson.toJson(taxList)

                                    // All three item keys share one editor, so an exception before
                                    // apply saves none of them.
                                    val sharedPreference = mContext.getSharedPreferences("item", MODE_PRIVATE)
                                    val editor = sharedPreference.edit()
                                    editor.putString("items", itemEntries) // Saving string
                                    editor.putString("category", categoryEntries) // Saving string
                                    editor.putString("tax", taxEntries) // Saving string
                                    editor.apply()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }


                                // Inventory Json Array
                                val inventory = if (policy.has("inventory")) {
                                    // Inventory permissions go to the "inventory" file under the
                                    // key "inventory", using the same empty-array default.
                                    policy.getJSONArray("inventory")
                                }else{
                                    JSONArray()
                                }
                                val inventoryList = ArrayList<String>()
                                for (i in 0 until inventory.length()) {
                                    inventoryList.add(inventory.getString(i))
                                }
                                val saveItems = Gson().toJson(inventoryList)
                                // Save the JSON string to a SharedPreferences
                                val savedItems = mContext.getSharedPreferences("inventory", MODE_PRIVATE)
                                val saveItem = savedItems.edit()
                                saveItem.putString("inventory", saveItems) // Saving string
                                saveItem.apply()

                                //sharedPreference Settings code
                                val policies = if (policy.has("account")) {
                                    // Reads "account" again, this time as an array; if it is a
                                    // plain string, this throws and skips the document lists. On
                                    // success the file holds both the raw "account" text and the
                                    // "settings" list.
                                    policy.getJSONArray("account")
                                }else{
                                    JSONArray()
                                }
                                val settingList = ArrayList<String>()

                                for (i in 0 until policies.length()) {
                                    settingList.add(policies.getString(i))
                                }
                                val settings = Gson().toJson(settingList)
                                // get the shared preferences object
                                val sharedPreferences: SharedPreferences =
                                    mContext.getSharedPreferences("account", MODE_PRIVATE)
                                // edit the shared preferences object
                                val settingRole: SharedPreferences.Editor =
                                    sharedPreferences.edit()
                                // Saved under "settings", next to the "account" key written
                                // earlier in the same file.
                                settingRole.putString("settings", settings) // Saving string
                                settingRole.apply()

                                // The four document lists (folders, records, fields, files) are
                                // collected first and written together through one editor at the
                                // end.
                                val docFolders = if (policy.has("document-folders")) {
                                    policy.getJSONArray("document-folders")
                                }else{
                                    JSONArray()
                                }
                                val docFolderList = ArrayList<String>()
                                for (i in 0 until docFolders.length()) {
                                    docFolderList.add(docFolders.getString(i))
                                }
                                val savedDocFolder = Gson().toJson(docFolderList)
                                val documentRecords = if (policy.has("document-records")) {
                                    policy.getJSONArray("document-records")
                                }else{
                                    JSONArray()
                                }
                                val documentRecordList = ArrayList<String>()
                                for (i in 0 until documentRecords.length()) {
                                    documentRecordList.add(documentRecords.getString(i))
                                }
                                val savedDocRecords = Gson().toJson(documentRecordList)
                                val docFields = if (policy.has("document-fields")) {
                                    policy.getJSONArray("document-fields")
                                }else{
                                    JSONArray()
                                }
                                val docFieldList = ArrayList<String>()
                                for (i in 0 until docFields.length()) {
                                    docFieldList.add(docFields.getString(i))
                                }
                                val savedDocFields = Gson().toJson(docFieldList)
                                //Add file
                                val files = if (policy.has("document-files")) {
                                    policy.getJSONArray("document-files")
                                }else{
                                    JSONArray()
                                }
                                val fileList = ArrayList<String>()
                                for (i in 0 until files.length()) {
                                    fileList.add(files.getString(i))
                                }
                                val savedFiles = Gson().toJson(fileList)
                                val documents = mContext.getSharedPreferences("document", MODE_PRIVATE)
                                val editDocFolder = documents.edit()
                                editDocFolder.putString("folders", savedDocFolder) // Saving string
                                editDocFolder.putString("documents", savedDocRecords) // Saving string
                                editDocFolder.putString("fields", savedDocFields) // Saving string
                                editDocFolder.putString("files", savedFiles) // Saving string
                                // commit() writes synchronously on the calling thread, unlike the
                                // apply() calls elsewhere, which write in the background.
                                editDocFolder.commit()
                            }catch (e: Exception){
                                e.printStackTrace()
                            }

                            //Open Location page
                            val intent = Intent(mContext, LocationActivity::class.java)
                            //Save currency
                            val currency = mContext.getSharedPreferences("currency", MODE_PRIVATE)
                            // Currency and timezone are saved only after the profile and policy
                            // blocks, whatever happened inside them.
                            val editor = currency.edit()
                            editor.putString("currencyCode", currencyCode)
                            editor.apply()
                            //Save timezone
                            val location = mContext.getSharedPreferences("location", MODE_PRIVATE)
                            val locationEditor = location.edit()
                            locationEditor.putString("timezone", timezone)
                            locationEditor.apply()
                            // finish() after startActivity removes the login screen, so going back
                            // from LocationActivity does not return here.
                            startActivity(intent)
                            finish()

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        // Runs after both a successful navigation and a parse failure; after a
                        // failure it puts the form back in its usable state.
                        mProgress.visibility = View.GONE
                        mLoginSubmit.isClickable = true
                    }

                    // res may be null; only an HTTP 401 shows a message, and any other code or a
                    // null response just hides the progress without feedback.
                    override fun failed(res: Response<ResponseBody?>?) {
                        if(res?.code() == 401) {
                            Toast.makeText(mContext, "These credentials do not match our records.", Toast.LENGTH_LONG).show()
                        }
                        mProgress.visibility = View.GONE
                        mLoginSubmit.isClickable = true
                    }
                })
        } else {
            // An empty string never matches the email pattern, so in practice this error appears
            // when the email field is empty.
            if (TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                mLoginEmail.error = resources.getString(R.string.invalid_email)
            }
            // Reached when the password is empty, so the empty field gets the error message.
            if (password.isBlank()) {
                mLoginPassword.error = resources.getString(R.string.invalid_password)
            }
        }
    }

    /**
     * Binds the views, builds the connectivity receiver and initializes the Api; it must run after
     * setContentView and before onResume registers networkReceiver.
     */
    private fun initialize() {
        mIdleState = findViewById(R.id.idle)
        mActiveState = findViewById(R.id.active)
        mConnectionState = findViewById(R.id.connection_retry)
        network()
        mSignup = findViewById(R.id.signup)
        mLoginEmail = findViewById(R.id.login_email)
        mLoginPassword = findViewById(R.id.login_password)
        mLoginSubmit = findViewById(R.id.login_submit)
        mProgress = findViewById(R.id.login_progress)
        api.initialization()
        mVersion = findViewById(R.id.version)
    }

    /**
     * Builds the receiver only, without registering it; registration follows the onResume and
     * onPause pair.
     */
    private fun network(){
        networkReceiver = object : BroadcastReceiver() {
            // Broadcasts without extras are ignored; otherwise the NetworkInfo extra decides the
            // layouts: CONNECTED hides idle and shows active, and any other state does the
            // reverse.
            override fun onReceive(context: Context, intent: Intent?) {
                if (intent?.extras != null) {
                    val ni = intent.extras!!.get(ConnectivityManager.EXTRA_NETWORK_INFO) as NetworkInfo
                    if (ni.state == NetworkInfo.State.CONNECTED) {
                        updateState(View.GONE,View.VISIBLE)
                    }else{
                        updateState(View.VISIBLE,View.GONE)
                    }
                }
            }
        }
    }
    /**
     * Takes View visibility constants for the idle and active layouts in that order, for example
     * updateState(View.GONE, View.VISIBLE) for the connected case.
     */
    private fun updateState(idle: Int, active: Int) {
        mIdleState.visibility = idle
        mActiveState.visibility = active
    }

    /**
     * Paired with the registration in onResume, so layout updates happen only while the screen is
     * in the foreground.
     */
    override fun onPause() {
        super.onPause()
        unregisterReceiver(networkReceiver)
    }

    override fun onResume() {
        super.onResume()
        isNetworkConnected()
        // Listens for CONNECTIVITY_ACTION broadcasts, which the receiver from network() handles.
        registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    /**
     * True when there is an active network that is connected or connecting; no active network
     * gives false.
     */
    fun isNetworkConnected(): Boolean {
        val cm = mContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val ni = cm.activeNetworkInfo
        return ni != null && ni.isConnectedOrConnecting
    }

    /**
     * super is not called, so pressing back does nothing on this screen.
     */
    override fun onBackPressed() {
        // This method is called when the back button is pressed
        // Do nothing to disable the back press behavior
    }
}
