/*
 * Shows a paged, searchable list of items for the location stored in preferences, inside
 * HomeActivity. On view creation it reads location and user settings from shared preferences,
 * starts an unfiltered first-page search, and wires the activity's search view so every text
 * change restarts the search at page 1. search() refills mSearchResult and builds a new
 * SearchAdapter whose clicks save the item's id, name and location and then open
 * VariationActivity. scrollEvent() watches for the bottom of the list, and updateList() appends
 * the next page to the same list. The page, lastPageCount and search fields are shared by these
 * paths, and mContext and mItemMenu must be assigned before onCreateView runs.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemFragment

import android.annotation.SuppressLint
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.miguelcatalan.materialsearchview.MaterialSearchView
import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemMenu
import com.pridevan.merchant.Activity.VariationActivity
import com.pridevan.merchant.Adapter.Interface.SearchClickInterface
import com.pridevan.merchant.Adapter.SearchAdapter
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.ApiModel.ItemsModel
import com.pridevan.merchant.Endpoint.Interface.SearchByNameInterface
import com.pridevan.merchant.R

import retrofit2.Response

class ItemFragment : Fragment() {
    lateinit var mSearchListView: ListView
    /**
     * Used as the context for preferences, API calls, the adapter and toasts; being lateinit, it
     * must be assigned before onCreateView or initialize throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mContext: HomeActivity
    lateinit var mSearchByNameProgress: RelativeLayout
    lateinit var mItemLayout: RelativeLayout
    lateinit var mNoState: RelativeLayout
    /**
     * The list handed to each SearchAdapter: search() clears and refills it, updateList appends to
     * it, and both then notify the adapter.
     */
    var mSearchResult = ArrayList<ItemsModel.Data.Item>()
    lateinit var mItemListViewProgress: ProgressBar
    var responseCount: Int? = null
    /**
     * Last page number from the most recent search() pagination; the scroll handler stops asking
     * for pages once page reaches it.
     */
    var lastPageCount = 0
    var locationId = 0
    var locationName = ""
    var api = Api()
    /**
     * Page most recently requested; the scroll handler increments it and a failed page load steps
     * it back.
     */
    var page = 1
    /**
     * Query of the latest search() call, used both to drop answers to older queries and by
     * updateList when loading later pages.
     */
    var search = ""
    var readPermission = ""
    var type = ""
    var isAdmin = false
    /**
     * Supplies the activity's search view, tab layout and create button; must be set before
     * onCreateView.
     */
    lateinit var mItemMenu: ItemMenu

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        val view = inflater?.inflate(R.layout.fragment_home, container, false)
        // Must run first, since it binds the views, initializes api and loads locationId, all of
        // which the first search below uses.
        initialize(view)
        val mSharedPrefType = mContext.getSharedPreferences("type", Context.MODE_PRIVATE)
        type = mSharedPrefType.getString("type", "")!!
        isAdmin = mSharedPrefType.getBoolean("isAdmin", false)
        // Only users who are neither merchant nor admin load the item permissions. For the others
        // readPermission stays "".
        if (type != "merchant" && !isAdmin)
            preferenceItemFrag()
        mContext.mToolbarLayout.visibility = View.VISIBLE
        // Loads the first unfiltered page as soon as the view exists.
        search("", locationId, 1)
        mItemMenu.mHomeActivity?.searchView?.setOnQueryTextListener(object : MaterialSearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                search = newText.toString()
                // Blank or whitespace-only text is searched as "". search() keeps the text it
                // searched in the field, and updateList pages with that field.
                if (search.isNotEmpty() && search.isNotBlank() && search.isNotEmpty())
                    search(search, locationId, 1)
                else
                    search("", locationId, 1)
                return true
            }
        })
        // While the search view is open, the tabs and create-item button are hidden, and closing
        // it shows them again.
        mItemMenu.mHomeActivity?.searchView?.setOnSearchViewListener(object : MaterialSearchView.SearchViewListener {
            override fun onSearchViewShown() {
                mItemMenu.mTabLayout?.visibility = View.GONE
                mItemMenu.mCreateItem?.visibility = View.GONE
            }

            override fun onSearchViewClosed() {
                mItemMenu.mTabLayout?.visibility = View.VISIBLE
                mItemMenu.mCreateItem?.visibility = View.VISIBLE
            }
        })
        return view
    }

    /**
     * Reads a JSON string list saved under "items" in the "item" preferences, so ["read","update"]
     * gives readPermission "read" while ["update"] gives "".
     */
    private fun preferenceItemFrag() {
        val mSharedPreferenceItem = mContext.getSharedPreferences("item", Context.MODE_PRIVATE)
        val mItemsPermissionArray = mSharedPreferenceItem.getString("items", null)
        var mActionList = ArrayList<String>()
        val type = object : TypeToken<ArrayList<String>>() {}.type
        val gson = Gson()
        // A missing or "[]" entry skips parsing. A parse failure leaves the list empty, so
        // readPermission ends up "".
        if (mItemsPermissionArray != "[]" && mItemsPermissionArray != null) {
            try {
                mActionList = gson.fromJson(mItemsPermissionArray, type)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        readPermission = if (mActionList.contains("read"))
            "read"
        else
            ""

    }

    private fun initialize(view: View?) {
        // The !! throws here if the view is null, which lets the following lookups use view
        // without a null check.
        mSearchListView = view?.findViewById(R.id.search_by_name_listview)!!
        mSearchByNameProgress = view.findViewById(R.id.category_search_progress_layout)
        mItemLayout = view.findViewById(R.id.item_layout)
        mNoState = view.findViewById(R.id.no_state)
        mItemListViewProgress = view.findViewById(R.id.list_item_progress)
        // api has to be initialized before search() or updateList call searchByName.
        api.initialization()
        mSearchByNameProgress.visibility = View.VISIBLE
        val mLocIdPrefs = mContext.getSharedPreferences("loc", Context.MODE_PRIVATE)
        locationId = mLocIdPrefs.getInt("locationId", 0)
        // A missing locationId falls back to 0 and a missing locationName to the literal
        // "locationName".
        locationName = mLocIdPrefs.getString("locationName", "locationName")!!
    }

    @SuppressLint("CommitPrefEdits")
    fun search(search: String, location: Int, mPage: Int) {
        // Clearing and notifying the current adapter empties the visible list while the new
        // request is running.
        mSearchResult.clear()
        (mSearchListView.adapter as SearchAdapter?)?.notifyDataSetChanged()
        // Resets paging to the page asked for; both callers in this class pass 1.
        page = mPage
        this.search = search
        mSearchByNameProgress.visibility = View.VISIBLE
        api.searchByName(mContext, search, mPage, location, object : SearchByNameInterface {
            override fun success(response: Response<ItemsModel>) {
                // An answer to a query other than the latest one sent is dropped.
                if (search != this@ItemFragment.search) return
                try {
                    // A missing body, data, items or pagination throws NullPointerException, which
                    // the handler below turns into the empty state.
                    val data = response.body()?.data ?: throw java.lang.NullPointerException()
                    val items = data.items ?: throw java.lang.NullPointerException()
                    // An empty items list skips the adapter and shows the empty state.
                    if (items.isNotEmpty()) {
                        mSearchResult.clear()
                        mNoState.visibility = View.GONE
                        mItemLayout.visibility = View.VISIBLE
                        for (i in items.indices) {
                            mSearchResult.add(items[i]!!)
                        }
                        // If pagination is missing, the outer catch shows the empty state even
                        // though items were already copied into mSearchResult.
                        responseCount =
                            data.pagination?.total ?: throw java.lang.NullPointerException()
                        lastPageCount =
                            data.pagination?.lastPage ?: throw java.lang.NullPointerException()
                        try {
                            // Each successful search creates a new adapter, and scrollEvent
                            // attaches a fresh scroll listener bound to it.
                            val adapter = SearchAdapter(mContext, mSearchResult, object : SearchClickInterface {
                                override fun clicked(id: Any?, name: String) {
                                    val mSharePrefEdit =
                                        mContext.getSharedPreferences("id", Context.MODE_PRIVATE).edit()
                                    // The id is converted through its text form, so 42 or "42"
                                    // both store 42, while an id whose text is not an integer
                                    // throws NumberFormatException.
                                    mSharePrefEdit.putInt("id", id.toString().toInt())
                                    mSharePrefEdit.putString("name", name)
                                    // The location saved for VariationActivity is read again from
                                    // the "loc" preferences, not taken from the locationId field.
                                    mSharePrefEdit.putInt(
                                        "locationId",
                                        mContext.getSharedPreferences("loc", Context.MODE_PRIVATE)
                                            .getInt("locationId", 0)
                                    )
                                    mSharePrefEdit.apply()
                                    val intent = Intent(mContext, VariationActivity::class.java)
                                    startActivity(intent)
                                }
                            })
                            mSearchListView.adapter = adapter
                            scrollEvent(adapter)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        mSearchByNameProgress.visibility = View.GONE
                        mItemLayout.visibility = View.VISIBLE
                    } else {
                        mSearchByNameProgress.visibility = View.GONE
                        mItemLayout.visibility = View.GONE
                        mNoState.visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    mSearchByNameProgress.visibility = View.GONE
                    mItemLayout.visibility = View.GONE
                    mNoState.visibility = View.VISIBLE
                }
            }

            // Because search() cleared the list before the request, a failed call leaves the list
            // empty, but only the spinner is hidden and the empty state is not shown.
            override fun failed(response: Response<ItemsModel>) {
                mSearchByNameProgress.visibility = View.GONE
                Toast.makeText(mContext, "Some thing went wrong, Please try later.", Toast.LENGTH_LONG)
                    .show()
            }

            override fun error() {
                mSearchByNameProgress.visibility = View.GONE
                Toast.makeText(mContext, "Some thing went wrong, Please try later.", Toast.LENGTH_LONG)
                    .show()
            }
        })
    }

    /**
     * The last scroll values are locals captured by the listener, so they start as null on each
     * call, and the new listener replaces any earlier one on the list.
     */
    internal fun scrollEvent(adapter: SearchAdapter) {
        var lastFirstVisibleItem: Int? = null
        var lastVisibleItemCount: Int? = null
        var lastTotalItemCount: Int? = null
        try {
            mSearchListView.setOnScrollListener(object : AbsListView.OnScrollListener {
                override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                    lastFirstVisibleItem = firstVisibleItem
                    lastVisibleItemCount = visibleItemCount
                    lastTotalItemCount = totalItemCount
                }

                override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                    //detect bottom
                    // The footer progress shows while a page is loading, so no other page is asked
                    // for until that one has answered.
                    if ((lastFirstVisibleItem ?: throw NullPointerException()) + (lastVisibleItemCount
                            ?: throw NullPointerException()) == lastTotalItemCount && page < lastPageCount
                        && mItemListViewProgress.visibility != View.VISIBLE) {
                        // page advances before the request is sent, so the next page number is
                        // passed to updateList. A failed request puts it back.
                        page++
                        mItemListViewProgress.visibility = View.VISIBLE
                        updateList(locationId, page, adapter)
                    }
                }
            })
        } catch (e: Exception) {

        }
    }

    /**
     * Appends a page using the current search field rather than a query parameter, and leaves
     * lastPageCount as search() set it.
     */
    fun updateList(location: Int, page: Int, adapter: SearchAdapter) {
        try {
            api.searchByName(mContext, search, page, location, object : SearchByNameInterface {
                override fun success(response: Response<ItemsModel>) {
                    try {
                        val data =
                            response.body()?.data ?: throw java.lang.NullPointerException()
                        val items = data.items ?: throw java.lang.NullPointerException()
                        if (items.isNotEmpty()) {
                            mItemLayout.visibility = View.VISIBLE
                            for (i in items.indices) {
                                mSearchResult.add(items[i]!!)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The spinners are hidden and the adapter is notified even when the body could
                    // not be read, so the footer progress always clears after a successful call.
                    mSearchByNameProgress.visibility = View.GONE
                    mItemListViewProgress.visibility = View.GONE
                    adapter?.notifyDataSetChanged()
                }

                override fun error() {
                    // The page parameter is the number that was just requested, so a failed
                    // request for page 3 resets the field to 2 and the next bottom scroll asks for
                    // page 3 again.
                    this@ItemFragment.page = page - 1
                    mItemListViewProgress.visibility = View.GONE
                    Toast.makeText(
                        mContext,
                        "Some thing went wrong, Please try later.",
                        Toast.LENGTH_LONG
                    ).show()
                }

                override fun failed(response: Response<ItemsModel>) {
                    this@ItemFragment.page = page - 1
                    mItemListViewProgress.visibility = View.GONE
                    Toast.makeText(
                        mContext,
                        "Some thing went wrong, Please try later.",
                        Toast.LENGTH_LONG
                    ).show()
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
            mItemListViewProgress.visibility = View.GONE
        }
    }

    /**
     * Clears the menu, inflates the search menu and hands its item to the activity's search view
     * so that tapping it opens that view; a missing search item throws NullPointerException.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        menu?.clear()
        inflater?.inflate(R.menu.search, menu)
        val item = menu?.findItem(R.id.search) ?: throw NullPointerException()
        item.isVisible = true
        mItemMenu.mHomeActivity?.searchView?.setMenuItem(item)
        super.onCreateOptionsMenu(menu, inflater)
    }
}
