/*
 * Lets a merchant create a catalogue item, or load and edit an existing one, and then moves on to
 * VariationActivity. Edit mode applies when the activity is launched with the boolean extra flag
 * set and a nonzero mCreatedItemId. Categories come from a paged, searchable list in a dialog:
 * getMerchantCategories replaces the list and installs a fresh adapter and scroll listener, and
 * scrolling to the end fetches more pages through getMerchantData while current is below last. An
 * item image is picked from the gallery or taken with the camera, resolved to a file path and
 * uploaded through a temporary URL, and its public URL is kept in image. The submit button reads
 * image and the chosen category id from their fields. A broadcast receiver, registered in onResume
 * and removed in onPause, swaps the idle and active layouts as connectivity changes.
 */
package com.pridevan.merchant.Activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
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
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Adapter.CategorySearchAdapter
import com.pridevan.merchant.Adapter.Interface.CategoryClickInterface
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.Interface.AddItemInterface
import com.pridevan.merchant.Endpoint.Interface.CategoryInterface
import com.pridevan.merchant.Endpoint.Interface.ImageUploadInterface
import com.pridevan.merchant.Endpoint.Interface.SearchByIdInterface
import com.pridevan.merchant.Endpoint.Interface.UpdateItemInterface
import com.pridevan.merchant.Endpoint.Model.TemporaryBody
import com.pridevan.merchant.R
import com.pridevan.sales_offline.Api.interface_.TemporaryInterface
import com.pridevan.sales_offline.Api.interface_.UploadInterface

import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Response

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

class CreateVariationActivity : AppCompatActivity() {

    lateinit var mCreateItemName: EditText
    lateinit var mCreateItemDescription: EditText
    lateinit var mCreateItemSubmit: Button
    lateinit var mCreateProgress: LinearLayout
    lateinit var mCreateItemProgressLayout: RelativeLayout
    /**
     * Shows the chosen category name. Tapping it opens the category dialog, and it carries the
     * error text when submit finds no category.
     */
    lateinit var mAutoCompleteCategory: TextView
    lateinit var mImage: ImageView
    lateinit var mChooseImageText: TextView
    lateinit var mImageProgress: RelativeLayout
    lateinit var mMerchantCategoryText: TextView
    lateinit var mConnectionState: Button
    /**
     * mActiveState and mIdleState are always switched together by updateState: idle is shown while
     * offline and active while connected.
     */
    lateinit var mActiveState: LinearLayout
    lateinit var mIdleState: LinearLayout
    /**
     * Created by network() during initialization, so it exists before onResume registers it;
     * onPause unregisters this same object.
     */
    lateinit var networkReceiver: BroadcastReceiver
    lateinit var mImageUpload: RelativeLayout
    /**
     * Category picker dialog, built once in onCreate and reused. mSearchText and mListView are
     * views inside it, so they exist only after that setup has run.
     */
    lateinit var dialog: Dialog
    lateinit var mSearchText: EditText
    lateinit var mListView: ListView

    /**
     * Shared client for the requests made here; initialization() calls api.initialization() before
     * onCreate makes any request.
     */
    var api = Api()

    private val REQUEST_EXTERNAL_STORAGE = 1

    val mCategorySpinner: ArrayList<String> = ArrayList()
    /**
     * Backing data for the category adapter. Each entry is a JSONObject holding only id and name.
     * getMerchantCategories replaces its contents, and getMerchantData appends to it.
     */
    val mCategoryList: ArrayList<JSONObject> = ArrayList()

    /**
     * Edit mode is on when flag is true and mCreatedItemId is nonzero. Both come from the
     * launching intent, and the id defaults to 1 when the extra is absent.
     */
    var mCreatedItemId = 0
    var flag: Boolean = false

    /**
     * Refers to this activity. Toasts, preference access and the mContext as Activity casts below
     * depend on that.
     */
    var mContext: Context = this
    /**
     * Request code for a gallery pick. Camera captures use 7, so onActivityResult can tell the two
     * results apart.
     */
    val PICK_IMAGE_REQUEST = 1
    var RequestPermissionCode: Int = 1
    var PERMISSIONS_STORAGE = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * URL of the item image, sent with both add and update. It stays empty until an existing
     * item's primaryImageUrl is loaded or an upload succeeds.
     */
    var image: String = ""
    /**
     * Selected category id held as text and parsed with Integer.parseInt on submit. A blank value
     * means no category is chosen, which blocks submit.
     */
    var category: String = ""

    /**
     * Paging state for the category list: current is the page last requested, and last is the
     * lastPage value from the latest response. Example: with last = 3, reaching the end of the
     * list twice fetches pages 2 and 3, and then paging stops.
     */
    var current = 1
    var last = 1

    /**
     * True while the search box holds non-blank text, so later pages are fetched with that search
     * term instead of an empty one.
     */
    var scrollFlag = false;

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_variation)

        // Must run first: it binds the views, creates networkReceiver and initializes api, all of
        // which are used below.
        initialization()
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.drawable.white_left_arrow)
        supportActionBar?.title = resources.getString(R.string.create_item)
        // Requests page 1 of all categories with no search term. Its response builds the adapter
        // for the dialog list.
        getMerchantCategories("", 1)
        try {
            flag = intent.getBooleanExtra("flag", false)
            mCreatedItemId = intent.getIntExtra("mCreatedItemId", 1)
            // Edit mode shows the loading overlay and relabels the button and title as update. It
            // then fills the form from the server's copy of the item.
            if (flag && mCreatedItemId != 0) {

                mCreateProgress.visibility = View.VISIBLE
                mCreateItemSubmit.text = resources.getString(R.string.update)
                supportActionBar?.title = resources.getString(R.string.update_item)
                api.getItem(mContext, mCreatedItemId, object : SearchByIdInterface {
                    override fun success(response: Response<ResponseBody>) {
                        try {
                            // The item sits under data.item in the response body. name and
                            // description are read with getString, so a missing key throws and
                            // lands in the catch below.
                            val jsonObject = JSONObject(response.body()?.string()).getJSONObject("data")
                                .getJSONObject("item")
                            val name = jsonObject.getString("name")
                            val description = jsonObject.getString("description")
                            // Only a non-empty primaryImageUrl is displayed. Picasso loads it
                            // while skipping its memory cache. On success the placeholder text
                            // stays hidden; on failure an error toast appears and the text comes
                            // back.
                            if (jsonObject.has("primaryImageUrl")) {
                                image = jsonObject.getString("primaryImageUrl")
                                try {
                                    if (image.isNotEmpty()) {
                                        mChooseImageText.visibility = View.GONE
                                        Picasso.with(mContext).load(image)
                                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                                            .into(mImage, object : com.squareup.picasso.Callback {
                                                override fun onSuccess() {
                                                    mImageProgress.visibility = View.GONE
                                                    mImage.visibility = View.VISIBLE
                                                }

                                                override fun onError() {
                                                    mImageProgress.visibility = View.GONE
                                                    Toast.makeText(
                                                        mContext,
                                                        resources.getString(R.string.error_occured), Toast.LENGTH_LONG
                                                    ).show()
                                                    mChooseImageText.visibility = View.VISIBLE
                                                }
                                            })
                                    }
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                            }

                            // The category id is stored as text in category and its name is shown.
                            // Submitting without reopening the dialog therefore keeps the item's
                            // current category.
                            val categoryObject = jsonObject.getJSONObject("category")
                            if (categoryObject.has("id")) {
                                val categoryId = categoryObject.get("id")
                                val categoryName = categoryObject.getString("name")
                                category = categoryId.toString()
                                mAutoCompleteCategory.text = categoryName
                            }
                            mCreateItemName.setText(name)
                            mCreateItemDescription.setText(description)
                            mCreateProgress.visibility = View.GONE
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    }

                    override fun failed(response: Response<ResponseBody>) {
                        mCreateProgress.visibility = View.GONE
                        Toast.makeText(mContext, "Some thing went wrong, Please try after sometime...", Toast.LENGTH_LONG).show()
                    }

                })
            }
        } catch (ex: Exception) {
            // Any exception while reading the extras or starting the fetch drops back to create
            // mode and hides the overlay.
            flag = false
            mCreateProgress.visibility = View.GONE
        }
        // Back arrow: in edit mode it returns to VariationActivity; otherwise it opens
        // HomeActivity with the extra item set to true. Both paths finish this screen.
        toolbar.setNavigationOnClickListener {
            if (mCreatedItemId != 0 && flag) {
                val intent = Intent(mContext, VariationActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                val intent = Intent(mContext, HomeActivity::class.java)
                intent.putExtra("item", true)
                startActivity(intent)
                finish()
            }
        }
        // Asks for both storage permissions only when write access is missing. loadImage later
        // reads the gallery file directly from its path.
        verifyStoragePermissions(this)
        mCreateItemSubmit.setOnClickListener {
            val createItemName: Editable = mCreateItemName.text
            val createItemDescription: Editable = mCreateItemDescription.text
            // A separate Api instance, prepared with initializationWeb. The success callbacks
            // below use it for the notification call.
            val notify = Api()
            notify.initializationWeb()
            // Submit needs a non-empty name and a chosen category; the description may be empty.
            // Otherwise the else branch marks whichever field is missing.
            if (createItemName.isNotEmpty() && category.isNotBlank() && category.isNotEmpty()) {
                mCreateItemProgressLayout.visibility = View.VISIBLE
                // flag selects the request. Add creates a new item; update sends mCreatedItemId
                // along with the same name, description, image and category.
                if (!flag) {
                    try {
                        api.addMerchantItem(
                            mContext,
                            createItemName.toString(),
                            createItemDescription.toString(),
                            image,
                            Integer.parseInt(category),
                            object : AddItemInterface {
                                override fun success(response: Response<ResponseBody>) {
                                    val jsonObject =
                                        JSONObject(response.body()?.string()).getJSONObject("data")
                                            .getJSONObject("item")
                                    // The id may arrive as a JSON number or string. toString then
                                    // parseInt handles both: 42 or "42" both become 42.
                                    val itemid = jsonObject.get("id")
                                    val name = jsonObject.getString("name")
                                    // The new item's id and name go into the private preference
                                    // file named id, under the keys id and name, before
                                    // VariationActivity is started.
                                    val sharedPreferences = mContext.getSharedPreferences("id", Context.MODE_PRIVATE)
                                    val editor = sharedPreferences.edit()
                                    editor.putInt("id", Integer.parseInt(itemid.toString()))
                                    editor.putString("name", name)
                                    editor.apply()
                                    notify.notification(mContext)
                                    val intent = Intent(mContext, VariationActivity::class.java)
                                    startActivity(intent)
                                    finish()
                                    mCreateItemProgressLayout.visibility = View.GONE
                                }

                                override fun failed(response: Response<ResponseBody>) {
                                    mCreateItemProgressLayout.visibility = View.GONE
                                    // The progress overlay is hidden first. Then 401, 422 and
                                    // every other status code each get their own toast.
                                    when (response.code()) {
                                        401 -> {
                                            Toast.makeText(
                                                mContext,
                                                "These credentials do not match our records.",
                                                Toast.LENGTH_LONG
                                            ).show()
                                        }
                                        422 -> {
                                            Toast.makeText(mContext, "Feild required", Toast.LENGTH_LONG).show()
                                        }
                                        else -> {
                                            Toast.makeText(mContext, "Some thing went wrong, Please try after sometime...", Toast.LENGTH_LONG).show()
                                        }

                                    }
                                }
                            })

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                } else if (flag) {
                    try {
                        api.updateMerchantItem(
                            mContext,
                            mCreatedItemId,
                            createItemName.toString(),
                            createItemDescription.toString(),
                            image,
                            Integer.parseInt(category),
                            object : UpdateItemInterface {
                                // Follows the same steps as the add path: store id and name,
                                // notify, open VariationActivity. It also shows a success toast.
                                override fun success(response: Response<ResponseBody>) {
                                    val jsonObject = JSONObject(response.body()?.string()).getJSONObject("data")
                                        .getJSONObject("item")
                                    val itemid = jsonObject.get("id")
                                    val name = jsonObject.getString("name")
                                    val sharedPreferences =
                                        mContext.getSharedPreferences("id", Context.MODE_PRIVATE)
                                    val editor = sharedPreferences.edit()
                                    editor.putInt("id", Integer.parseInt(itemid.toString()))
                                    editor.putString("name", name)
                                    editor.apply()
                                    notify.notification(mContext)
                                    val intent = Intent(mContext, VariationActivity::class.java)
                                    startActivity(intent)
                                    finish()
                                    mCreateItemProgressLayout.visibility = View.GONE
                                    Toast.makeText(
                                        mContext,
                                        resources.getString(R.string.success_updated),
                                        Toast.LENGTH_LONG
                                    ).show()
                                }

                                override fun failed(response: Response<ResponseBody>) {
                                    mCreateItemProgressLayout.visibility = View.GONE
                                    when (response.code()) {
                                        401 -> {
                                            Toast.makeText(
                                                mContext,
                                                "These credentials do not match our records.",
                                                Toast.LENGTH_LONG
                                            ).show()
                                        }
                                        422 -> {
                                            Toast.makeText(mContext, "Feild required", Toast.LENGTH_LONG).show()
                                        }
                                        else -> {
                                            Toast.makeText(mContext, "Some thing went wrong, Please try after sometime...", Toast.LENGTH_LONG).show()
                                        }

                                    }
                                }
                            })
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                }
            } else {
                // Both checks run, so an empty name and a missing category are flagged together.
                if (createItemName.isBlank()) {
                    mCreateItemName.error = resources.getString(R.string.enter_name)
                }
                if (category.isBlank()) {
                    mAutoCompleteCategory.error = resources.getString(R.string.select_category)
                }
            }
        }
        // Only queries connectivity. The idle and active layouts are switched by networkReceiver.
        mConnectionState.setOnClickListener {
            isNetworkConnected()
        }
        // An item name is required before adding an image, because loadImage builds the uploaded
        // file name from it.
        mImageUpload.setOnClickListener {
            val name = mCreateItemName.text
            if (name.isBlank()) {
                mCreateItemName.error = "Please enter item name"
            } else {
                // Without camera permission, this requests it and shows a hint, and the user taps
                // again once it is granted. With permission, a dialog offers gallery or camera.
                if (ContextCompat.checkSelfPermission(
                        mContext as Activity,
                        Manifest.permission.CAMERA
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(
                        mContext as Activity,
                        arrayOf(Manifest.permission.CAMERA),
                        RequestPermissionCode
                    )
                    Toast.makeText(
                        mContext,
                        "Please allow camera access permission",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    val dialog = Dialog(this)
                    val window = dialog.window
                    if (window != null) {
                        window.setBackgroundDrawable(
                            ColorDrawable(Color.TRANSPARENT)
                        )
                    }
                    dialog.setContentView(R.layout.add_image_dialog)
                    val choose = dialog.findViewById<RelativeLayout>(R.id.choose)
                    val capture = dialog.findViewById<RelativeLayout>(R.id.capture)
                    dialog.show()
                    choose.setOnClickListener {
                        dialog.dismiss()
                        imageBrowse()
                    }
                    capture.setOnClickListener {
                        dialog.dismiss()
                        // Request code 7 marks a camera capture result
                        intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        startActivityForResult(intent, 7)
                    }
                }
            }
        }

        // Category dialog setup. Clicks on the category field show this same dialog each time.
        dialog = Dialog(this)
        dialog.setContentView(R.layout.category_dialog)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mSearchText = dialog.findViewById<EditText>(R.id.search_category)
        mListView = dialog.findViewById<ListView>(R.id.category_listview)
        mSearchText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Every edit restarts paging at page 1 and refetches, using the search term when
                // the text is non-blank and the full list otherwise. scrollFlag records which one,
                // so later pages use the same query.
                current = 1
                if (s!!.isNotEmpty() && s.isNotBlank()) {
                    mCategoryList.clear()
                    getMerchantCategories(s.toString(), 1)
                    scrollFlag = true;
                } else {
                    mCategoryList.clear()
                    getMerchantCategories("", 1)
                    scrollFlag = false;
                }
                (mListView.adapter as? CategorySearchAdapter)?.notifyDataSetChanged()
            }

        })
        mAutoCompleteCategory.setOnClickListener {
            dialog.show()
        }
    }

    /**
     * Fetches one more page and appends its categories to mCategoryList without clearing it. It
     * then updates last and notifies the adapter passed in, so the list grows in place. Example:
     * page 2 of a 3-page result is added after page 1's entries.
     */
    private fun getMerchantData(search: String, page: Int, adapter: CategorySearchAdapter) {
        try {
            api.getMerchantCategories(mContext, search, page, object : CategoryInterface {
                override fun failed() {
                    Toast.makeText(mContext, "Some thing went wrong, Please try after sometime...", Toast.LENGTH_LONG)
                        .show()
                }

                override fun error() {
                    Toast.makeText(mContext, "Some thing went wrong, Please try after sometime...", Toast.LENGTH_LONG)
                        .show()
                }

                override fun categories(response: Response<ResponseBody>) {
                    val jsonObject = JSONObject(response.body()?.string()).getJSONObject("data")
                    val productCategories = jsonObject.getJSONArray("categories")
                    if (productCategories.length() > 0) {
                        for (i in 0 until productCategories.length()) {
                            val categoryObject = JSONObject()
                            val categoryDetails = productCategories.getJSONObject(i)
                            categoryObject.put("id", categoryDetails.get("id"))
                            categoryObject.put("name", categoryDetails.getString("name"))
                            mCategorySpinner.add(categoryDetails.getString("name"))
                            mCategoryList.add(categoryObject)
                        }
                    }
                    // lastPage may arrive as a number or a string; toString().toInt() accepts
                    // both, e.g. 3 or "3" becomes 3.
                    val pagination =
                        jsonObject.getJSONObject("pagination")
                    last = pagination.get("lastPage").toString().toInt()
                    adapter.notifyDataSetChanged()
                }

            })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Binds the activity's views, creates networkReceiver through network() and prepares api.
     * onCreate calls it before doing anything else.
     */
    private fun initialization() {
        mIdleState = findViewById(R.id.idle)
        mActiveState = findViewById(R.id.active)
        mConnectionState = findViewById(R.id.connection_retry)
        network()
        mImage = findViewById(R.id.image_upload)
        mMerchantCategoryText = findViewById(R.id.selected_text)
        mCreateItemSubmit = findViewById(R.id.create_item_submit)
        mCreateItemName = findViewById(R.id.create_item_name)
        mCreateItemDescription = findViewById(R.id.create_item_desc)
        mCreateItemProgressLayout = findViewById(R.id.create_item_progress_layout)
        mCreateProgress = findViewById(R.id.create_progress)
        mImageUpload = findViewById(R.id.layout)
        mChooseImageText = findViewById(R.id.choose_image_text)
        api.initialization()
        mImageProgress = findViewById(R.id.image_progress)
        mAutoCompleteCategory = findViewById(R.id.auto_complete_category)
    }

    /**
     * Fetches one page. When the page has entries, they replace mCategoryList. A new adapter is
     * then built and given the scroll listener that loads later pages. When the page is empty, the
     * list is not replaced and no adapter is built.
     */
    fun getMerchantCategories(search: String, page: Int) {
        try {
            api.getMerchantCategories(mContext, search, page, object : CategoryInterface {
                override fun failed() {
                    Toast.makeText(mContext, "Some thing went wrong, Please try after sometime...", Toast.LENGTH_LONG)
                        .show()
                }

                override fun error() {
                    Toast.makeText(mContext, "Some thing went wrong, Please try after sometime...", Toast.LENGTH_LONG)
                        .show()
                }

                override fun categories(response: Response<ResponseBody>) {
                    try {
                        val jsonObject = JSONObject(response.body()?.string()).getJSONObject("data")
                        val productCategories = jsonObject.getJSONArray("categories")
                        if (productCategories.length() > 0) {
                            mCategoryList.clear()
                            for (i in 0 until productCategories.length()) {
                                val categoryObject = JSONObject()
                                val categoryDetails = productCategories.getJSONObject(i)
                                categoryObject.put("id", categoryDetails.get("id"))
                                categoryObject.put("name", categoryDetails.getString("name"))
                                mCategorySpinner.add(categoryDetails.getString("name"))
                                mCategoryList.add(categoryObject)
                            }
                        }

                        val pagination =
                            jsonObject.getJSONObject("pagination")
                        last = pagination.get("lastPage").toString().toInt()

                        if (mCategoryList.size > 0) {
                            val adapter = CategorySearchAdapter(mContext, mCategoryList, object : CategoryClickInterface {
                                // Picking a row stores the row's id as text in category, shows its
                                // name and closes the dialog.
                                override fun clicked(id: Any?, name: String?) {
                                    category = id.toString()
                                    mAutoCompleteCategory.text = name
                                    dialog.dismiss()
                                }
                            })
                            mListView.adapter = adapter
                            try {
                                scrollList(adapter)
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

            })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Replaces any earlier scroll listener on the list. onScroll records the visible window. When
     * the scroll state changes and the last item is in view (first + visible == total), the next
     * page is requested if current < last. Example: first 12, visible 8, total 20, current 1, last
     * 3 leads to a request for page 2.
     */
    @SuppressLint("ClickableViewAccessibility")
    internal fun scrollList(adapter: CategorySearchAdapter) {
        try {
            mListView.setOnScrollListener(object : AbsListView.OnScrollListener {
                var mfirstVisibleItem: Int? = null
                var mvisibleItemCount: Int? = null
                var mtotalItemCount: Int? = null

                // Loads the next page once the list is scrolled to its end
                override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                    if (mfirstVisibleItem!! + mvisibleItemCount!! == mtotalItemCount) {
                        if (current < last) {
                            current++

                            if (!scrollFlag) {
                                getMerchantData("", current, adapter)
                            } else {
                                getMerchantData(mSearchText.text.toString(), current, adapter)
                            }
                        }
                    }
                }

                override fun onScroll(
                    view: AbsListView?,
                    firstVisibleItem: Int,
                    visibleItemCount: Int,
                    totalItemCount: Int
                ) {
                    mfirstVisibleItem = firstVisibleItem
                    mvisibleItemCount = visibleItemCount
                    mtotalItemCount = totalItemCount
                }

            })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * The receiver reads the NetworkInfo extra from connectivity broadcasts. CONNECTED hides idle
     * and shows active; any other state does the reverse. Broadcasts with no extras are ignored.
     */
    private fun network() {
        try {
            networkReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent?) {
                    if (intent?.extras != null) {
                        val ni = intent.extras!!.get(ConnectivityManager.EXTRA_NETWORK_INFO) as NetworkInfo
                        if (ni.state == NetworkInfo.State.CONNECTED) {
                            updateState(View.GONE, View.VISIBLE)
                        } else {
                            updateState(View.VISIBLE, View.GONE)
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Arguments are View visibility constants, applied to the idle and active layouts in that
     * order.
     */
    private fun updateState(idle: Int, active: Int) {
        mIdleState.visibility = idle
        mActiveState.visibility = active
    }

    /**
     * Pairs with the registration in onResume, so the receiver only reacts while the screen is in
     * the foreground.
     */
    override fun onPause() {
        super.onPause()
        unregisterReceiver(networkReceiver)
    }

    override fun onResume() {
        super.onResume()
        isNetworkConnected()
        val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(networkReceiver, intentFilter)
    }

    /**
     * Returns true when an active network exists and is connected or connecting, and false when
     * there is no active network.
     */
    fun isNetworkConnected(): Boolean {
        var activeNetworkInfo: NetworkInfo? =
            (mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager).activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    /**
     * Opens the system picker for external images. Its result comes back to onActivityResult with
     * PICK_IMAGE_REQUEST.
     */
    internal fun imageBrowse() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, PICK_IMAGE_REQUEST)
    }

    /**
     * A gallery result carries the image Uri directly. A camera result carries only a bitmap under
     * the extra data. That bitmap is saved to the private file aaa, shown at once, then inserted
     * into MediaStore so loadImage gets a Uri it can resolve to a path. Any exception restores the
     * placeholder and shows an error toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        try {
            if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null) {
                mChooseImageText.visibility = View.GONE
                mImageProgress.visibility = View.VISIBLE
                loadImage(data.data)
            }
            if (requestCode == 7 && resultCode == RESULT_OK && data != null) {
                mChooseImageText.visibility = View.GONE
                mImageProgress.visibility = View.VISIBLE
                val mPhoto: Bitmap = data!!.extras!!.get("data") as Bitmap
                saveImage(mPhoto, "aaa")
                val myBitmap = loadBitmap("aaa")
                mImage!!.setImageBitmap(myBitmap)
                loadImage(getImageUri(mContext, mPhoto))
            }
        } catch (ex: Exception) {
            mImageProgress.visibility = View.GONE
            mChooseImageText.visibility = View.VISIBLE
            Toast.makeText(mContext, resources.getString(R.string.error_occured), Toast.LENGTH_LONG).show()
        }

    }

    /**
     * Adds the bitmap to the shared image store with the title Title. It returns the content Uri
     * parsed from the string that insertImage gives back.
     */
    fun getImageUri(context: Context, inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        val path = MediaStore.Images.Media.insertImage(context.contentResolver, inImage, "Title", null)
        return Uri.parse(path)
    }

    /**
     * Requests both storage permissions together, using REQUEST_EXTERNAL_STORAGE as the request
     * code, whenever write access is not granted.
     */
    fun verifyStoragePermissions(activity: Activity) {
        val permission =
            ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                activity,
                PERMISSIONS_STORAGE,
                REQUEST_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * Resolves the Uri to a file path through MediaStore's DATA column and checks the file size.
     * Files of at most 1 MB are uploaded under a name built from the item name. Nothing happens
     * when the query returns a null cursor.
     */
    private fun loadImage(data: Uri) {
        val filePathColumn = arrayOf<String>(MediaStore.Images.Media.DATA)
        val filePath: String
        val cursor: Cursor? =
            contentResolver.query(data, filePathColumn, null, null, null)
        if (cursor != null) {
            cursor.moveToFirst()
            val columnIndex = cursor.getColumnIndex(filePathColumn[0])
            filePath = cursor.getString(columnIndex)
            cursor.close()
            val file = File(filePath)
            // Size in megabytes; only files up to 1 MB are uploaded
            val length: Float = file.length().toFloat() / 1024f / 1024f
            // Example: 786,432 bytes is 0.75 MB and is uploaded; 1,572,864 bytes is 1.5 MB and is
            // rejected with a toast.
            if (length <= 1) {
                // Spaces in the item name become hyphens, and the source file's extension is
                // appended. Example: name Red Shirt with a path ending photo.jpg gives
                // Red-Shirt.jpg.
                val filename = mCreateItemName.text.toString().replace(" ", "-") + "." + file.absolutePath.substringAfterLast(".")
                initializeUpload(filename, "item_image", file, object : ImageUploadInterface {
                    override fun success(response: Response<ResponseBody>) {
                        // The stored URL is the base from the system property merchant.storage.url
                        // (or its built-in default), followed by items/ and the upload name. This
                        // same value is sent on the next add or update.
                        image = System.getProperty("merchant.storage.url", "https://storage.example/") + "items/" + filename
                        Picasso.with(mContext).load(System.getProperty("merchant.storage.url", "https://storage.example/") + "items/" + filename)
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .into(mImage, object : com.squareup.picasso.Callback {
                                override fun onSuccess() {
                                    mImageProgress.visibility = View.GONE
                                    mImage.visibility = View.VISIBLE
                                }

                                override fun onError() {
                                    mImageProgress.visibility = View.GONE
                                    Toast.makeText(mContext, resources.getString(R.string.error_occured), Toast.LENGTH_LONG)
                                        .show()
                                    mChooseImageText.visibility = View.VISIBLE
                                }
                            })
                    }

                    // A failed or errored upload leaves image unchanged and brings back the
                    // placeholder text.
                    override fun failed(response: Response<ResponseBody>) {
                        mImageProgress.visibility = View.GONE
                        mChooseImageText.visibility = View.VISIBLE
                    }

                    override fun error(t: Throwable?) {
                        t?.printStackTrace()
                        mImageProgress.visibility = View.GONE
                        mChooseImageText.visibility = View.VISIBLE
                    }
                })
            } else {
                mChooseImageText.visibility = View.VISIBLE
                mImage.visibility = View.GONE
                mImageProgress.visibility = View.GONE
                Toast.makeText(mContext, resources.getString(R.string.file_size_too_large), Toast.LENGTH_LONG)
                    .show()
            }
        }

    }

    /**
     * Writes the bitmap as a PNG into app-private storage, replacing any file with that name.
     * Errors are only logged, and the stream is closed in finally.
     */
    private fun saveImage(finalBitmap: Bitmap, image_name: String) {

        var fos: FileOutputStream? = null
        try {
            fos = mContext.openFileOutput(image_name, Context.MODE_PRIVATE)
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)

        } catch (e: java.io.FileNotFoundException) {
            e.printStackTrace()
        } catch (e: java.io.IOException) {
            e.printStackTrace()
        } finally {
            fos?.close()
        }

    }

    /**
     * Reads the named private file back into a bitmap. Returns null when the file is missing or
     * cannot be read.
     */
    fun loadBitmap(picName: String): Bitmap? {
        var b: Bitmap? = null
        var fis: FileInputStream? = null
        try {
            fis = mContext.openFileInput(picName)
            b = BitmapFactory.decodeStream(fis)

        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            fis?.close()
        }

        return b
    }

    /**
     * Upload in two steps: api.getUrl asks for a temporary URL for the file name and type, then
     * uploadImage sends the file to it. The caller's callback receives the upload's success or
     * failure, or error from either step. A failed URL request is reported as error(null) after a
     * toast.
     */
    private fun initializeUpload(
        fileName: String,
        fileType: String,
        file: File,
        imageUploadInterface: ImageUploadInterface
    ) {
        api.getUrl(mContext, fileName, fileType, object : TemporaryInterface {
            override fun success(url: String) {
                uploadImage(url, file, object : ImageUploadInterface {
                    override fun success(response: Response<ResponseBody>) {
                        imageUploadInterface.success(response)
                    }

                    override fun failed(response: Response<ResponseBody>) {
                        imageUploadInterface.failed(response)
                    }

                    override fun error(t: Throwable?) {
                        imageUploadInterface.error(t)
                    }
                })
            }

            override fun failed(response: Response<TemporaryBody>) {
                Toast.makeText(mContext, "Error occurred in processing data, please try after sometime", Toast.LENGTH_SHORT).show()
                imageUploadInterface.error(null)
            }

            override fun error(t: Throwable?) {
                Toast.makeText(mContext, "Error occurred while in establishing connection", Toast.LENGTH_SHORT).show()
                imageUploadInterface.error(t)
            }

        })
    }

    /**
     * Sends the whole file as the request body, with the media type parsed from file. The result
     * is relayed to the callback, with a toast on failure or error.
     */
    internal fun uploadImage(url: String, file: File, imageUploadInterface: ImageUploadInterface) {
        val fbody = RequestBody.create(MediaType.parse("file"), file)
        api.uploadFile(url, fbody, object : UploadInterface {
            override fun success(response: Response<ResponseBody>) {
                imageUploadInterface.success(response)
            }

            override fun failed(response: Response<ResponseBody>) {
                Toast.makeText(mContext, "Error occurred in uploading data, please try after sometime", Toast.LENGTH_SHORT).show()
                imageUploadInterface.failed(response)
            }

            override fun error(t: Throwable?) {
                Toast.makeText(mContext, "Error occurred while in establishing connection", Toast.LENGTH_SHORT).show()
                imageUploadInterface.error(t)
            }
        })
    }
}
