/*
 * Shows a paged list of active locations fetched from the server and lets the user pick one, which
 * is saved to preferences before the home screen opens. onCreate looks up the views through
 * initialize, builds the adapter over mLocationList and loads the first page. The scroll listener
 * then calls loadData for the next page when the end of the list is reached, using page, lastPage
 * and loading so a page is requested only once. A connectivity receiver, registered in onResume
 * and unregistered in onPause, switches between the idle and active layouts. Logout clears a fixed
 * set of preference files and returns to the login screen.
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
import android.view.View
import android.view.WindowManager
import android.widget.AbsListView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Adapter.LocationAdapter
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.ApiModel.LocationModel
import com.pridevan.merchant.Endpoint.Interface.LocationInterface
import com.pridevan.merchant.Interface.LocationOnClickInterface
import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.SupportUtils

import org.json.JSONException

import retrofit2.Response

class LocationActivity : AppCompatActivity() {

    lateinit var mIdleState: RelativeLayout
    lateinit var mActiveState: RelativeLayout
    lateinit var mConnectionState: Button
    lateinit var networkReceiver: BroadcastReceiver
    lateinit var mLocationListView: ListView
    lateinit var mLocationProgress: LinearLayout
    var api: Api = Api()
    lateinit var adapter: LocationAdapter
    lateinit var mLogout: Button
    val mContext: Context = this
    /**
     * Page to request next; loadData overwrites it with the server's current page, and the scroll
     * listener increments it before asking for more.
     */
    var page = 1
    /**
     * Last page reported by the server's pagination; paging stops once page reaches it, e.g. with
     * lastPage 3 the list loads pages 1, 2 and 3 and then stops.
     */
    var lastPage = 1
    // Set while a page request is on its way, so the end of the list asks for the next page once.
    var loading = false
    lateinit var mLocationNoState: RelativeLayout
    /**
     * Rows accumulated across all loaded pages; it is passed to the adapter, and loadData appends
     * to it before calling notifyDataSetChanged.
     */
    var mLocationList = ArrayList<LocationModel.Data.Location>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location)

        initialize()
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        adapter = LocationAdapter(mContext, mLocationList, null, object : LocationOnClickInterface {
            override fun clicked(location: Any?, name: String?, position: Int, view: View?) {

                // The clicked item is parsed as an integer id from its string form, so a value
                // that is not numeric makes parseInt throw NumberFormatException.
                val id = Integer.parseInt(location.toString())
                // The id and name are stored in the "loc" preferences, which the logout handler
                // clears again.
                val locationPreference = mContext.getSharedPreferences("loc", Context.MODE_PRIVATE).edit()
                locationPreference.putInt("locationId", id)
                locationPreference.putString("locationName", name)
                locationPreference.apply()
                SupportUtils.setLocationId(mContext, id)
                val locationIntent = Intent(mContext, HomeActivity::class.java)
                startActivity(locationIntent)

            }

        })

        mLocationListView.adapter = adapter
        loadData()

        // Retry does nothing while offline; when online it resets page to 1 and clears the list
        // first, so the reload starts over instead of appending page 1 a second time.
        mConnectionState.setOnClickListener {
            if (isNetworkConnected()) {
                updateState(View.GONE, View.VISIBLE)
                page = 1
                mLocationList.clear()
                adapter.notifyDataSetChanged()
                loadData()
            }
        }
        mLogout.setOnClickListener {

            val dialog = Dialog(this)
            dialog.setContentView(R.layout.delete_dialog)
            val window = dialog.window
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val promptMsg: TextView = dialog.findViewById(R.id.prompt_message)
            val yes: TextView = dialog.findViewById(R.id.yes)
            val no: TextView = dialog.findViewById(R.id.no)

            dialog.show()

            // The "no" colour is pure red with its HSV brightness scaled to 80 percent, which
            // gives a darker red.
            yes.setTextColor(Color.parseColor("#879977"))
            val hsv = FloatArray(3)
            var color = Color.parseColor("#FF0000")
            Color.colorToHSV(color, hsv)
            hsv[2] *= 0.8f
            color = Color.HSVToColor(hsv)
            no.setTextColor(color)
            val logout = resources.getString(R.string.sure_want_to_logout)
            promptMsg.text = logout
            yes.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    // Each named preference file is cleared with apply, which writes in the
                    // background.
                    mContext.getSharedPreferences("key", Context.MODE_PRIVATE).edit().clear().apply()
                    mContext.getSharedPreferences("profile", Context.MODE_PRIVATE).edit().clear().apply()
                    mContext.getSharedPreferences("loc", Context.MODE_PRIVATE).edit().clear().apply()
                    mContext.getSharedPreferences("account", Context.MODE_PRIVATE).edit().clear().apply()
                    mContext.getSharedPreferences("appPolicy", Context.MODE_PRIVATE).edit().clear().apply()
                    mContext.getSharedPreferences("currency", Context.MODE_PRIVATE).edit().clear().apply()
                    mContext.getSharedPreferences("document", Context.MODE_PRIVATE).edit().clear().apply()
                    mContext.getSharedPreferences("inventory", Context.MODE_PRIVATE).edit().clear().apply()
                    mContext.getSharedPreferences("item", Context.MODE_PRIVATE).edit().clear().apply()
                    mContext.getSharedPreferences("location", Context.MODE_PRIVATE).edit().clear().apply()
                    mContext.getSharedPreferences("purchase", Context.MODE_PRIVATE).edit().clear().apply()
                    mContext.getSharedPreferences("report", Context.MODE_PRIVATE).edit().clear().apply()
                    // The login screen is started before this activity finishes, so the user
                    // cannot return here.
                    startActivity(Intent(this@LocationActivity, LoginActivity::class.java))
                    dialog.dismiss()
                    finish()
                }
            })
            no.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    dialog.dismiss()
                }
            })
        }


        // These hold the latest values from onScroll; the !! checks in onScrollStateChanged
        // require onScroll to have run at least once before the scroll state changes.
        var firstVisible: Int? = null
        var visible: Int? = null
        var total: Int? = null
        mLocationListView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                // Load the next page once the end of the list is reached
                if ((firstVisible!! + visible!!) == total && page < lastPage && !loading) {
                    // Example: firstVisible 5 plus visible 10 equals total 15, page 1 is below
                    // lastPage 2 and nothing is loading, so page becomes 2 and loadData fetches
                    // it.
                    page++
                    loadData()
                }
            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                firstVisible = firstVisibleItem
                visible = visibleItemCount
                total = totalItemCount
            }

        })


    }

    /**
     * Requests the current page and appends its active rows to mLocationList. The loading flag is
     * set here and cleared in each of the three callbacks.
     */
    private fun loadData() {

        loading = true
        try {
            api.location(this, page, object : LocationInterface {
                override fun success(response: Response<LocationModel>) {
                    try {
                        // Only entries whose isActive is true are kept, so a page can add fewer
                        // rows than the server sent.
                        if (response.body()!!.data!!.locations!!.isNotEmpty()) {
                            for (i in 0 until response.body()!!.data!!.locations!!.size) {
                                val location = response.body()!!.data!!.locations?.get(i)
                                if (location!!.isActive == true) {
                                    mLocationList.add(location)
                                }
                            }

                        }

                        // The paging state comes from the server's pagination, so the scroll
                        // listener compares against the server's values rather than local counts.
                        page = response.body()!!.data!!.pagination!!.currentPage
                        lastPage = response.body()!!.data!!.pagination!!.lastPage

                        // The empty-state layout replaces the list only when no active rows have
                        // been collected across all loaded pages.
                        if (mLocationList.size == 0) {
                            mLocationNoState.visibility = View.VISIBLE
                            mLocationListView.visibility = View.GONE
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // The progress view is hidden only on success; the error and failure callbacks
                    // clear loading and leave the views unchanged.
                    adapter.notifyDataSetChanged()
                    mLocationProgress.visibility = View.GONE
                    loading = false
                }

                override fun error(t: Throwable) {
                    loading = false
                }

                override fun failed(response: Response<LocationModel>) {
                    loading = false
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * api.initialization runs before any request, and network builds the receiver here so that
     * onResume, which runs after onCreate, can register it.
     */
    private fun initialize() {
        api.initialization()
        mIdleState = findViewById(R.id.idle)
        mActiveState = findViewById(R.id.active)
        mConnectionState = findViewById(R.id.connection_retry)
        network()
        mLocationListView = findViewById(R.id.location_listview)
        mLocationProgress = findViewById(R.id.location_progress)
        mLogout = findViewById(R.id.logout)
        mLocationNoState = findViewById(R.id.location_no_state)
    }

    private fun network() {

        try {
            networkReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent?) {
                    if (intent?.extras != null) {
                        // A connected network shows the active layout; any other state shows the
                        // idle layout. Intents without extras are ignored.
                        val networkInfo = intent.extras!!.get(ConnectivityManager.EXTRA_NETWORK_INFO) as NetworkInfo
                        if (networkInfo != null && networkInfo.state == NetworkInfo.State.CONNECTED) {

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
     * Takes visibility constants for the idle and active layouts; callers pass GONE and VISIBLE in
     * opposite order to show one layout or the other.
     */
    private fun updateState(idle: Int, active: Int) {
        mIdleState.visibility = idle
        mActiveState.visibility = active

    }

    override fun onPause() {
        super.onPause()
        // Paired with the registration in onResume, so the receiver is registered only while this
        // activity is in the foreground.
        unregisterReceiver(networkReceiver)
    }

    override fun onResume() {
        super.onResume()
        isNetworkConnected()
        // The receiver listens for connectivity broadcasts again each time the activity resumes.
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(networkReceiver, filter)
    }

    /**
     * Returns true only when an active network exists and is connected or connecting, and false
     * when there is no active network.
     */
    fun isNetworkConnected(): Boolean {
        val cm = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val ni = cm.activeNetworkInfo
        return ni != null && ni.isConnectedOrConnecting
    }

    /**
     * Leaving this empty without calling super means the back button neither closes nor leaves
     * this screen.
     */
    override fun onBackPressed() {
    }


}
