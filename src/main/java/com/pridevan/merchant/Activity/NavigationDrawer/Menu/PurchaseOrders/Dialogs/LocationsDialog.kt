/*
 * Shows a paged, searchable list of locations loaded from the server and hands the picked
 * location's id and name to the caller's callback. The dialog passes itself to LocationsAdapter as
 * the callback, so a tapped row arrives at locationSelected here, is forwarded, and then the
 * dialog dismisses. mPage and mSearch describe the current request. Every reset path clears
 * mLocations and sets mPage back to 1. updateAdapterItems then fetches page mPage for mSearch,
 * replacing the list on page 1 and appending on later pages.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Dialogs

import android.content.Context
import android.util.Log
import android.view.View

import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Adapters.GenericDialogAdapter
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Adapters.LocationsAdapter
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Interfaces.LocationsCallback
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.ApiModel.LocationModel
import com.pridevan.merchant.Endpoint.Interface.LocationInterface

import retrofit2.Response

/**
 *    locations dialog
 */
class LocationsDialog(
    private val mContext: Context,
    private val mLocationsCallback: LocationsCallback,
) : GenericDialog(mContext), LocationsCallback {
    /**
     * The adapter is built over this same list instance, so it is only changed in place (clear,
     * addAll) and the adapter is notified afterwards.
     */
    private var mLocations = ArrayList<LocationModel.Data.Location>()
    private var mApi = Api()

    /**
     * Page index starting at 1; any reset back to 1 makes the next successful response replace the
     * list instead of extending it.
     */
    private var mPage = 1
    /**
     * Search text sent with every request; it is cleared by refresh and when the search view
     * closes.
     */
    private var mSearch = ""

    override var type = "Locations"
    override var adapter: GenericDialogAdapter = LocationsAdapter(mContext, mLocations, this)

    override fun locationSelected(locationId: Long, locationName: String) {
        mLocationsCallback.locationSelected(locationId, locationName)
        dismiss()
    }

    @Synchronized
    override fun updateAdapterItems() {
        super.updateAdapterItems()
        mApi.initialization()
        mApi.locationNames(
            mContext,
            mPage,
            mSearch,
            object : LocationInterface {
                override fun success(response: Response<LocationModel>) {
                    // For example, the first load replaces the list, and after one endOfRecycler
                    // (mPage 2) the new rows are appended behind page 1's.
                    if (mPage == 1) {
                        mLocations.clear()
                    }
                    // A missing locations list adds nothing, so the page leaves the current rows
                    // unchanged.
                    mLocations.addAll(response.body()!!.data!!.locations ?: listOf())
                    mRecycler.adapter?.notifyDataSetChanged()
                    // The "no objects" banner shows only when the whole accumulated list is empty,
                    // not just this page.
                    mNoObjectsBanner.visibility =
                        if (mLocations.isNotEmpty()) View.GONE else View.VISIBLE
                }

                override fun failed(response: Response<LocationModel>) {
                    Log.e("failed", response.toString())
                }

                override fun error(t: Throwable) {
                    Log.e("error", t.toString())
                }
            },
        )
    }

    /**
     * The page is advanced before the request, so reaching the end once after the first load asks
     * for page 2.
     */
    override fun endOfRecycler() {
        super.endOfRecycler()
        mPage++
        updateAdapterItems()
    }

    override fun searchViewShown() {
        super.searchViewShown()
        // clear up old items if old search was cancelled, perhaps by refresh tab close
        mLocations.clear()
        mPage = 1
        mRecycler.adapter?.notifyDataSetChanged()
    }

    /**
     * Drops the search text and reloads from page 1.
     */
    override fun searchViewClosed() {
        super.searchViewClosed()
        mSearch = ""
        mPage = 1
        mLocations.clear()
        updateAdapterItems()
    }

    /**
     * A blank query empties the list and hides the banner without sending a request; mSearch keeps
     * its previous text in that case.
     */
    override fun queryTextChange(query: String?) {
        super.queryTextChange(query)
        mLocations.clear()
        mPage = 1
        if (!query.isNullOrBlank()) {
            mSearch = query
            updateAdapterItems()
        } else {
            mRecycler.adapter?.notifyDataSetChanged()
            mNoObjectsBanner.visibility = View.GONE
        }
    }

    /**
     * State is reset and page 1 is requested before the base refresh runs.
     */
    override fun refresh() {
        mLocations.clear()
        mSearch = ""
        mPage = 1
        updateAdapterItems()
        super.refresh()
    }
}
