/*
 * A full-screen dialog base class that shows a toolbar with a search action, a swipe-to-refresh
 * list and a banner for when the list is empty. Subclasses supply `type`, which is used as the
 * title and banner text, and `adapter`, which is attached to the list. `onCreate` runs a fixed
 * order: build the views, wire the back arrow, attach the adapter and scroll listener, load items,
 * then run the subclass hook. Search, refresh and end-of-list events arrive through final
 * overrides that forward to open hooks, so subclasses change behaviour there. Opening search turns
 * swipe refresh off, and closing it turns it back on.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.Window
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.miguelcatalan.materialsearchview.MaterialSearchView
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Adapters.GenericDialogAdapter
import com.pridevan.merchant.R

abstract class GenericDialog(private val mContext: Context) : Dialog(mContext, R.style.AppTheme),
    MaterialSearchView.SearchViewListener,
    MaterialSearchView.OnQueryTextListener,
    SwipeRefreshLayout.OnRefreshListener {
    protected lateinit var mRecycler: RecyclerView
    protected lateinit var mNoObjectsBanner: TextView
    private lateinit var mToolbar: Toolbar

    private lateinit var mSearchView: MaterialSearchView

    protected abstract var type: String

    protected abstract var adapter: GenericDialogAdapter

    /**
     * True after a next-page request at the current list end, so repeated scroll events there do
     * not request again.
     */
    private var scrollLock = false

    private lateinit var mSwipeRefresh: SwipeRefreshLayout

    /**
     * Final so the order cannot change: the later steps use the lateinit views that `initialize`
     * assigns.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initialize()
        clickListeners()
        setAdapter()
        updateAdapterItems()
        subOnCreate()
    }

    private fun initialize() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.layout_generic_dialog)

        mToolbar = findViewById(R.id.toolbar)
        // `type` is read here, so an override must already hold its value when the dialog is
        // created.
        mToolbar.title = type
        mToolbar.inflateMenu(R.menu.generic_dialog_menu)
        val item = mToolbar.menu.findItem(R.id.action_search)

        mSearchView = findViewById<MaterialSearchView>(R.id.search_view)
        // Binding the search view to the toolbar's menu item lets that item open and close it.
        mSearchView.setMenuItem(item)
        mSearchView.setOnSearchViewListener(this)
        mSearchView.setOnQueryTextListener(this)

        // If the drawable cannot be loaded, the toolbar gets no navigation icon.
        val drawable: Drawable? = mContext.getDrawable(R.drawable.ic_action_navigation_arrow_back)
        drawable?.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP)
        mToolbar.navigationIcon = drawable

        mSwipeRefresh = findViewById(R.id.swipe_refresh)
        mSwipeRefresh.setOnRefreshListener(this)

        mRecycler = findViewById(R.id.recycler)

        mNoObjectsBanner = findViewById(R.id.none_banner)
        mNoObjectsBanner.text = "No ${type} found"
    }

    private fun clickListeners() {
        mToolbar.setNavigationOnClickListener { dismiss() }
    }

    protected open fun setAdapter() {
        mRecycler.layoutManager = LinearLayoutManager(mContext)
        mRecycler.adapter = adapter
        mRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Example: with 20 items, the first visible at 12 and 8 visible, 12 + 8 = 20 and
                // 20 % 20 = 0, so a page is requested. With 35 items, 35 % 20 ≠ 0, so no request
                // is made.
                val lm = mRecycler.layoutManager as LinearLayoutManager
                val pastVisibleItems = lm.findFirstVisibleItemPosition()
                val visibleItemCount = lm.childCount
                val totalItemCount = lm.itemCount

                // Ask for the next page once the end is reached and the list holds only full pages of 20.
                // The lock keeps further scroll events at the same end from asking again; it opens
                // once the list no longer ends there, as when the page arrives.
                if (pastVisibleItems + visibleItemCount == totalItemCount && totalItemCount % 20 == 0) {
                    if (scrollLock.not()) {
                        scrollLock = true
                        endOfRecycler()
                    }
                } else {
                    scrollLock = false
                }
            }
        })
    }

    /**
     * Does nothing in the base class; it runs once from `onCreate`, and subclasses load their data
     * here.
     */
    @Synchronized
    protected open fun updateAdapterItems() {

    }

    final override fun onSearchViewClosed() {
        searchViewClosed()
    }

    final override fun onSearchViewShown() {
        searchViewShown()
    }

    final override fun onQueryTextSubmit(query: String?): Boolean {
        // Returning true marks the query as handled.
        queryTextSubmit(query)
        return true
    }

    final override fun onQueryTextChange(newText: String?): Boolean {
        queryTextChange(newText)
        return true
    }

    protected open fun subOnCreate() {

    }

    protected open fun endOfRecycler() {

    }

    /**
     * This re-enables swipe refresh even if `preventRefresh` turned it off earlier.
     */
    protected open fun searchViewClosed() {
        mSwipeRefresh.isEnabled = true
    }

    protected open fun searchViewShown() {
        mSwipeRefresh.isEnabled = false
    }

    protected open fun queryTextSubmit(newText: String?) {

    }

    protected open fun queryTextChange(query: String?) {

    }

    fun hideSearchView() {
        // Call only after `onCreate`, because `mToolbar` is assigned there.
        val item = mToolbar.menu.findItem(R.id.action_search)
        item.isVisible = false
    }

    fun preventRefresh() {
        mSwipeRefresh.isEnabled = false
    }

    final override fun onRefresh() {
        refresh()
    }

    /**
     * The base only stops the spinner, so overrides start their reload and then call super.
     */
    protected open fun refresh() {
        if (mSwipeRefresh.isRefreshing) {
            mSwipeRefresh.isRefreshing = false
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The dialog's options menu is left empty, because its actions come from the toolbar's own
        // inflated menu.
        menu.clear()
        return super.onCreateOptionsMenu(menu)
    }
}
