/*
 * Shows the merchant's categories in a paged list, with search, edit and delete. onCreateView
 * binds the views, loads page 1 and hooks the host activity's search view so that each query
 * change reloads page 1 with that text. getMerchantCategories replaces mCategoryList and builds a
 * new adapter and scroll listener over it. Scrolling to the end calls getMerchantData, which
 * appends the next page to the same list. The fields current, last and search are shared between
 * these loads. Row clicks and deletes open modals that are handed this fragment.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemFragment

import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.miguelcatalan.materialsearchview.MaterialSearchView
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemFragment.Modal.DeleteCategoryModal
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemFragment.Modal.EditCategoryModal
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Item.ItemMenu
import com.pridevan.merchant.Adapter.Fragment.FragmentAdapter
import com.pridevan.merchant.Adapter.Interface.FragmentAdapterInterface
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.Interface.CategoryInterface
import com.pridevan.merchant.R

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Response

class Category_Fragment : Fragment() {

    /**
     * mContext and mItemMenu are both read in onCreateView, and this class never assigns them, so
     * whoever creates the fragment must set them first; reading an unset lateinit property throws.
     */
    lateinit var mContext: Context
    lateinit var mItemMenu: ItemMenu
    lateinit var mSearchProgressLayout: RelativeLayout
    lateinit var mItemLayout: RelativeLayout
    var api: Api = Api()
    lateinit var mListView: ListView
    /**
     * The one list behind every adapter built here: getMerchantCategories clears and refills it,
     * getMerchantData appends to it, and resetData empties it.
     */
    val mCategoryList = ArrayList<JSONObject>()
    lateinit var mNoState: RelativeLayout
    lateinit var mItemListViewProgress: ProgressBar
    /**
     * Last page reported by the latest response. Starting at 1 means no scroll loading can happen
     * until a response reports more pages.
     */
    var last = 1
    var isAdmin = false
    /**
     * Page most recently requested. Each load sets it, so a search or reload starts again at the
     * page it fetches.
     */
    var current = 1
    /**
     * Set to "read" only when the stored item permissions contain "read"; otherwise it stays
     * empty.
     */
    var cRead = ""
    var type = ""
    /**
     * Search text of the list on screen; scroll loading reuses it so appended pages match the
     * current filter.
     */
    var search: String? = null
    lateinit var parent: LinearLayout

    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this, onCreateOptionsMenu below is never called and the search item is not
        // added.
        setHasOptionsMenu(true)
        val mView = inflater?.inflate(R.layout.fragment_category, container, false)
        initialize(mView)
        // The "type" preferences hold the user type and the admin flag.
        val sharedPreferences = mContext.getSharedPreferences("type", Context.MODE_PRIVATE)
        type = sharedPreferences.getString("type", "")
        isAdmin = sharedPreferences.getBoolean("isAdmin", false)
        // Only users who are neither merchants nor admins get their stored category permissions
        // read; for everyone else cRead keeps its empty value.
        if (type != "merchant" && !isAdmin) {
            preferenceCatFrag()
        }
        getMerchantCategories("",1)
        mItemMenu.mHomeActivity?.searchView?.setOnQueryTextListener(object :
            MaterialSearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                search = newText.toString()
                // Any change, including clearing the box, reloads from page 1. An empty box loads
                // the unfiltered list.
                if (search?.length!! > 0) {
                    getMerchantCategories(search.toString(), 1)
                } else {
                    getMerchantCategories("",1)
                }
                return true
            }
        })

        mItemMenu.mHomeActivity?.searchView?.setOnSearchViewListener(object :
            MaterialSearchView.SearchViewListener {
            // The tabs and create button are hidden while the search view is open and shown again
            // when it closes.
            override fun onSearchViewShown() {
                mItemMenu.mTabLayout?.visibility = View.GONE
                mItemMenu.mCreateItem?.visibility = View.GONE
            }

            override fun onSearchViewClosed() {
                mItemMenu.mTabLayout?.visibility = View.VISIBLE
                mItemMenu.mCreateItem?.visibility = View.VISIBLE
            }
        })

        return mView
    }

    /**
     * Reads the "category" entry of the "item" preferences as a JSON array of strings. If it is
     * missing, "[]" or unparsable, the permission list stays empty and cRead becomes "".
     */
    private fun preferenceCatFrag() {
        var permissions = ArrayList<String>()
        val sharedPreferences =
            mContext.getSharedPreferences("item", Context.MODE_PRIVATE)
        val json = sharedPreferences.getString("category", null)
        val gson = Gson()
        if (json != "[]" && json != null) {
            try {
                val type =
                    object : TypeToken<ArrayList<String>>() {}.type
                permissions = gson.fromJson(json, type)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        cRead = when {
            permissions.contains("read") -> {
                "read"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * The `!!` on the first lookup throws if inflation gave no view, and it lets the later lookups
     * use view without a safe call. api.initialization() runs here, before the first request in
     * onCreateView.
     */
    private fun initialize(view: View?) {
        mSearchProgressLayout = view?.findViewById(R.id.category_search_progress_layout)!!
        mItemLayout = view.findViewById(R.id.item_layout)!!
        api.initialization()
        mListView = view.findViewById(R.id.listview)!!
        mNoState = view.findViewById(R.id.no_state)
        mItemListViewProgress = view.findViewById(R.id.list_item_progress)
    }

    /**
     * Replaces the list with one page. The response gives data.categories, each with id, name and
     * itemCount, plus data.pagination.lastPage. current and search are set before the request goes
     * out, so a scroll during the load already uses the new values.
     */
    fun getMerchantCategories(search:String,page: Int) {
        mSearchProgressLayout.visibility = View.VISIBLE
        current = page
        this.search = search
        api.getMerchantCategories(mContext,search,page,object :
            CategoryInterface {
            override fun error() {
                mSearchProgressLayout.visibility = View.GONE
                Toast.makeText(
                    mContext,
                    "Some thing went wrong, Please try later.",
                    Toast.LENGTH_LONG
                )
                    .show()
            }

            override fun failed() {
                mSearchProgressLayout.visibility = View.GONE
                Toast.makeText(
                    mContext,
                    "Some thing went wrong, Please try later.",
                    Toast.LENGTH_LONG
                )
                    .show()
            }

            override fun categories(response: Response<ResponseBody>) {
                try {
                    // The list is cleared only when the response arrives, so the old rows stay
                    // until the new page is ready.
                    mCategoryList.clear()
                    val jObject = JSONObject(response.body()?.string())
                    val data = jObject.getJSONObject("data")
                    val categories = data.getJSONArray("categories")
                    if (categories.length() > 0) {
                        for (i in 0 until categories.length()) {
                            val mCategory = JSONObject()
                            val category = categories.getJSONObject(i)
                            mCategory.put("id",category.get("id"))
                            mCategory.put("name", category.getString("name"))
                            mCategory.put("itemCount", category.getInt("itemCount"))
                            mCategoryList.add(mCategory)
                        }
                        val pagination = data.getJSONObject("pagination")
                        // last is updated only when the page has categories. A search with no
                        // matches keeps the previous value, but the list is empty, so nothing
                        // scrolls.
                        last = pagination.getInt("lastPage")
                    } else {
                        mItemLayout.visibility = View.GONE
                        mNoState.visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                    Toast.makeText(
                        mContext,
                        "Some thing went wrong, Please try later.",
                        Toast.LENGTH_LONG
                    )
                        .show()
                    mItemLayout.visibility = View.GONE
                    mNoState.visibility = View.VISIBLE
                }

                // This check runs after the catch, so a failure partway through the loop still
                // shows the categories parsed before it. For example, if the third entry has no
                // itemCount, two rows are shown after the error toast.
                if (mCategoryList.size > 0) {
                    val adapter = FragmentAdapter(
                        mContext,
                        mCategoryList,
                        object : FragmentAdapterInterface {
                            override fun clicked(id: Any, name: String?) {
                                // The id is accepted either as a number or as a numeric string: 12
                                // and "12" both become 12. Any other value throws
                                // NumberFormatException.
                                editCategory(Integer.parseInt(id.toString()))
                            }

                            override fun delete(id: Any, position: Int) {
                                deleteCategory(Integer.parseInt(id.toString()))
                            }
                        })
                    mListView.adapter = adapter
                    try {
                        // setOnScrollListener replaces the listener from any earlier load, so only
                        // the adapter built here receives appended pages.
                        scrollList(adapter)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    mNoState.visibility = View.GONE
                    mItemLayout.visibility = View.VISIBLE
                    mSearchProgressLayout.visibility = View.GONE
                    mItemListViewProgress.visibility = View.GONE
                } else {
                    mSearchProgressLayout.visibility = View.GONE
                    mItemLayout.visibility = View.GONE
                    mNoState.visibility = View.VISIBLE
                }
            }
        })
    }

    internal fun editCategory(id: Int) {
        val editCategoryModal = EditCategoryModal(mContext, id)
        // The fragment reference is assigned before init(), so it is already in place when the
        // modal starts.
        editCategoryModal.category_Fragment = this@Category_Fragment
        editCategoryModal.init()
    }

    internal fun deleteCategory(id: Int) {
        val deleteCategoryModal = DeleteCategoryModal(mContext, id)
        deleteCategoryModal.category_Fragment = this@Category_Fragment
        deleteCategoryModal.init()
    }

    /**
     * The current adapter is notified right after clearing, so old rows vanish before the reload.
     * The reload drops any search text and starts again at page 1.
     */
    fun resetData() {
        mCategoryList.clear()
        (mListView.adapter as FragmentAdapter?)?.notifyDataSetChanged()
        mSearchProgressLayout.visibility = View.VISIBLE
        getMerchantCategories("",1)
    }

    internal fun scrollList(adapter: FragmentAdapter) {
        try {
            mListView.setOnScrollListener(object : AbsListView.OnScrollListener {
                // These hold the values from the latest onScroll, because onScrollStateChanged
                // receives no positions and needs them to test whether the last row is visible.
                var mfirstVisibleItem: Int? = null
                var mtotalItemCount: Int? = null
                var mvisibleItemCount: Int? = null

                override fun onScroll(
                    view: AbsListView,
                    firstVisibleItem: Int,
                    visibleItemCount: Int,
                    totalItemCount: Int
                ) {
                    mfirstVisibleItem = firstVisibleItem
                    mvisibleItemCount = visibleItemCount
                    mtotalItemCount = totalItemCount
                }

                // Loads the next page once the end of the list is reached
                override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                    val visibleEnd = mfirstVisibleItem!! + mvisibleItemCount!!
                    // For example, with 15 as the first visible row, 5 visible rows and 20 in
                    // total, 15 + 5 = 20, so the end is reached. Any scroll state change while the
                    // end is visible triggers this check.
                    if (visibleEnd == mtotalItemCount) {
                        // current is bumped before the request goes out, so later scroll events
                        // ask for the next page and not the same one. For example, with last = 3,
                        // scrolling loads page 2 and then page 3, and then stops. A failed request
                        // puts it back.
                        if (current < last) {
                            current++
                            mItemListViewProgress.visibility = View.VISIBLE
                            // Scrolled pages are requested with the search text of the shown list.
                            getMerchantData(search.orEmpty(),current, adapter)
                        }
                    }
                }
            })
        } catch (e: Exception) {

        }

    }

    /**
     * Appends one page to mCategoryList and notifies the given adapter. Only id and name are
     * copied here, not itemCount. Unlike the first load, last is refreshed from every response.
     */
    private fun getMerchantData(search:String,page: Int, adapter: FragmentAdapter) {
        try {
            api.getMerchantCategories(mContext,search,page,object :
                CategoryInterface {
                override fun failed() {
                    // Rolls current back so the page is asked for again. For example, a failed
                    // page 3 leaves current at 2, and the next scroll to the end requests 3 again.
                    current = page - 1
                    Toast.makeText(
                        mContext,
                        "Some thing went wrong, Please try later.",
                        Toast.LENGTH_LONG
                    )
                        .show()
                    mItemListViewProgress.visibility = View.GONE
                }

                override fun error() {
                    current = page - 1
                    Toast.makeText(
                        mContext,
                        "Some thing went wrong, Please try later.",
                        Toast.LENGTH_LONG
                    )
                        .show()
                    mItemListViewProgress.visibility = View.GONE
                }

                override fun categories(response: Response<ResponseBody>) {

                    val jObject = JSONObject(response.body()?.string())
                    val data = jObject.getJSONObject("data")
                    val categories = data.getJSONArray("categories")
                    if (categories.length() > 0) {
                        for (i in 0..(categories.length() - 1)) {
                            val mCategory = JSONObject()
                            val category = categories.getJSONObject(i)
                            mCategory.put("id",category.get("id"))
                            mCategory.put("name", category.getString("name"))
                            mCategoryList.add(mCategory)
                        }
                    }
                    val pagination = data.getJSONObject("pagination")
                    // Parsing the string form accepts lastPage sent either as the number 3 or as
                    // "3".
                    last = Integer.parseInt(pagination.get("lastPage").toString())
                    mItemListViewProgress.visibility = View.GONE
                    // The adapter wraps mCategoryList itself, so notifying it is enough to show
                    // the appended rows.
                    adapter.notifyDataSetChanged()
                }
            })

        } catch (e: Exception) {
            mItemListViewProgress.visibility = View.GONE
            Toast.makeText(
                mContext,
                "Some thing went wrong, Please try later.",
                Toast.LENGTH_LONG
            )
                .show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        if (menu!=null) {
            // If an earlier fragment already added the search item, the menu is cleared and the
            // search view is detached from the old item first. This keeps the search item from
            // appearing twice.
            if (menu.findItem(R.id.search) != null) {
                menu.clear()
                mItemMenu.mHomeActivity?.searchView?.setMenuItem(null)
            }
        }
        inflater?.inflate(R.menu.search, menu)
        // This throws if the menu is null or if R.menu.search has no search item. The search view
        // is then bound to the newly inflated item.
        val item = menu?.findItem(R.id.search)!!
        item.isVisible = true
        mItemMenu.mHomeActivity?.searchView?.setMenuItem(item)
        super.onCreateOptionsMenu(menu, inflater)
    }

}
