/*
 * Shows the server's document folders in a three-column grid, loaded one page at a time through
 * Api, with swipe-to-refresh, loading more on scroll, and a dialog that creates a new folder. Each
 * response from getCategoryFolders appends to folderList. Page 1 also builds the adapter and grid,
 * and every response then calls scroll to arm a listener for the next page. Creating a folder or
 * refreshing clears the list and starts again from page 1. The visibility of mProgressLayout
 * serves as the shared "request in flight" flag that scroll checks before it asks for another
 * page.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents

import android.app.Dialog
import android.app.Fragment
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Adapter.DocumentsAdapter.FolderAdapter
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.DocumentInterface.CreateFolderInterface
import com.pridevan.merchant.Endpoint.DocumentInterface.GetFoldersInterface
import com.pridevan.merchant.Endpoint.DocumentsModel.CategoryFolderResponse
import com.pridevan.merchant.Endpoint.DocumentsModel.CreateFolderRequest
import com.pridevan.merchant.Endpoint.DocumentsModel.CreateFolderResponse
import com.pridevan.merchant.R

import retrofit2.Response

/**
 * Implements OnRefreshListener so that the swipe gesture on mSwipeRefreshLayout calls onRefresh.
 */
class FoldersFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    var api = Api()
    lateinit var mContext: HomeActivity
    lateinit var adapter: FolderAdapter
    lateinit var mRecyclerView: RecyclerView
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    lateinit var mAddFolderFab: FloatingActionButton
    lateinit var mNoFoldersLayout: RelativeLayout
    lateinit var mProgressLayout: RelativeLayout
    /**
     * Taken from the server's pagination; scroll stops asking for pages once the page it was armed
     * with is not below this value.
     */
    var lastPageCount = 1
    var currentPage = 1
    lateinit var mLayoutManager: GridLayoutManager
    lateinit var mBottomProgress: LinearLayout

    /**
     * Holds folders from every page loaded so far. The adapter is built with this list, and later
     * pages add to it before notifyDataSetChanged.
     */
    var folderList = ArrayList<CategoryFolderResponse.Data.DocumentFolder>()

    /**
     * mContext is set only when the host is a HomeActivity; onCreateView and every callback use it
     * without a check, so the fragment depends on that host.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HomeActivity)
            mContext = context

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Needed so that onCreateOptionsMenu is called, which clears the menu.
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.fragment_folders, container, false)
        initialization(view)

        mContext.mToolbarLayout.visibility = View.VISIBLE
        mContext.toolbar.title = "Documents"

        // Gives the lateinit adapter a value until the first page's response replaces it with a
        // populated one.
        adapter = FolderAdapter()

        mSwipeRefreshLayout.setOnRefreshListener(this)

        // folderList is a field and can outlive the view, so it is emptied before page 1 is
        // reloaded to avoid duplicate entries.
        folderList.clear()
        getCategoryFolders(1)

        mAddFolderFab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val dialog = Dialog(mContext)
                dialog.setCanceledOnTouchOutside(false)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.create_folder_dialog)
                dialog.show()

                // Integer math sets the dialog to six sevenths of the screen width; a 1080-pixel
                // screen gives 1080 * 6 / 7 = 925 pixels.
                val width: Int = mContext.resources.displayMetrics.widthPixels
                val height = mContext.resources.displayMetrics.heightPixels
                dialog.window!!.setLayout(
                    width * 6 / 7,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                // Together with setCanceledOnTouchOutside(false), this means the close button is
                // the only way to dismiss the dialog.
                dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
                    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                        if (keyCode === KeyEvent.KEYCODE_BACK) {
                            return true //this means we handled the event and shouldn't pass it on
                        }
                        return false
                    }
                })

                val mFolderName = dialog.findViewById<EditText>(R.id.edit_create_category_folder_name)
                val mDialogClose = dialog.findViewById<Button>(R.id.button_category_folder_dialog_close)
                val mFolderSubmit = dialog.findViewById<Button>(R.id.button_category_folder_submit)
                val mLayout = dialog.findViewById<LinearLayout>(R.id.create_dialog_layout)
                val mProgress = dialog.findViewById<LinearLayout>(R.id.progress_category_folder_create)

                mDialogClose.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        dialog.dismiss()

                    }
                })

                mFolderSubmit.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val mFolderNamestr = mFolderName.text.toString()
                        // Only an empty field is rejected. The length is checked without trimming,
                        // so a name made only of spaces is sent.
                        if (mFolderNamestr.length > 0) {

                            // The form is hidden while the request runs; failed() shows it again
                            // so the user can retry with the same text.
                            mProgress.visibility = View.VISIBLE
                            mLayout.visibility = View.GONE
                            val request = CreateFolderRequest(mFolderNamestr)
                            createFolder(request, object : CreateFolderSuccess {
                                override fun success() {
                                    dialog.dismiss()
                                    mProgress.visibility = View.GONE
                                    Toast.makeText(mContext, "Folder Created", Toast.LENGTH_SHORT).show()
                                    // Reloads from page 1 so that the new folder appears in the
                                    // grid the server returns.
                                    folderList.clear()
                                    getCategoryFolders(1)
                                }

                                override fun failed() {
                                    mProgress.visibility = View.GONE
                                    mLayout.visibility = View.VISIBLE
                                }

                            })

                        } else {
                            mFolderName.setError("Enter Folder Name")
                        }
                    }
                })
            }

        })

        return view
    }

    /**
     * Pull-to-refresh discards every loaded page and starts again from page 1.
     */
    override fun onRefresh() {

        folderList.clear()
        mSwipeRefreshLayout.isRefreshing = true
        getCategoryFolders(1)

    }

    /**
     * Binds the views that the rest of the fragment uses; it must run before any other method
     * touches those lateinit fields.
     */
    private fun initialization(view: View) {

        mRecyclerView = view.findViewById(R.id.folders_recyclerview)
        mSwipeRefreshLayout = view.findViewById(R.id.folders_refresh)
        mAddFolderFab = view.findViewById(R.id.folders_fab)
        mNoFoldersLayout = view.findViewById(R.id.no_folders_layout)
        mProgressLayout = view.findViewById(R.id.folders_progress)
        mBottomProgress = view.findViewById(R.id.folders_bottom_progress)

    }

    /**
     * Loads one page and appends its folders; page 1 also rebuilds the adapter and layout manager.
     */
    fun getCategoryFolders(page: Int) {
        mProgressLayout.visibility = View.VISIBLE
        // The swipe spinner is turned off at once and mProgressLayout stands in for it; that
        // layout stays visible until a callback hides it, which blocks scroll from starting
        // another load.
        mSwipeRefreshLayout.isRefreshing = false

        try {
            api.getFolders(mContext, page, object : GetFoldersInterface {
                override fun success(response: Response<CategoryFolderResponse>) {

                    mProgressLayout.visibility = View.GONE
                    // The body and its data are asserted non-null, so an empty body throws here
                    // instead of showing the empty layout.
                    val data = response.body()!!.data!!

                    // A null folder array shows the empty-state layout, and null entries inside
                    // the array are skipped.
                    if (data.documentFolder != null) {
                        mNoFoldersLayout.visibility = View.GONE

                        for (folder in data.documentFolder) {
                            if (folder != null) folderList.add(folder)
                        }

                    } else {
                        mNoFoldersLayout.visibility = View.VISIBLE
                    }

                    // The server's pagination overwrites both counters, so the next scroll() uses
                    // the page the server reports.
                    currentPage = data.pagination!!.currentPage!!
                    lastPageCount = data.pagination!!.lastPage!!

                    // Page 1 builds the adapter and layout manager over the whole accumulated
                    // list; a later page joins the same list, which keeps its scroll position.
                    if (page == 1) {
                        adapter =
                            FolderAdapter(mContext, folderList, object : FoldersInterface {
                                override fun selected(id: Int, name: String) {
                                    mContext.documentFragment(id, name)

                                }
                            })
                        mLayoutManager =
                            GridLayoutManager(mContext, 3)
                        mRecyclerView.layoutManager = mLayoutManager
                        mRecyclerView.adapter = adapter
                    }

                    adapter.notifyDataSetChanged()
                    scroll(currentPage)

                }

                // Hiding the progress layout clears the busy flag, so a later downward scroll can
                // request the page again.
                override fun failed(response: Response<CategoryFolderResponse>) {
                    mProgressLayout.visibility = View.GONE
                    Toast.makeText(mContext, "Something went wrong!! Please try again later", Toast.LENGTH_SHORT).show()
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * A failed request says so and lets the callback show the dialog's form again.
     */
    fun createFolder(request: CreateFolderRequest, callback: CreateFolderSuccess) {

        try {


            // Forwards the result to the callback, which owns the dialog; on failure a toast is
            // also shown here.
            api.createDocFolder(mContext, request, object : CreateFolderInterface {
                override fun success(response: Response<CreateFolderResponse>) {
                    callback.success()

                }

                override fun failed(response: Response<CreateFolderResponse>) {
                    callback.failed()
                    Toast.makeText(mContext, "Something went wrong!! Please try again later", Toast.LENGTH_SHORT).show()
                }

            })


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Removes older listeners first, so only one listener exists, tied to the page just loaded.
     * The three counters are captured by that listener and refreshed on each scroll.
     */
    fun scroll(page: Int) {
        var visibleItemCount = 0
        var pastVisiblesItems = 0
        var totalItemCount = 0
        mRecyclerView.clearOnScrollListeners()
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recycler: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls are checked; upward scrolls and layout passes with dy of 0
                // never trigger a load.
                if (dy > 0) {
                    visibleItemCount = mLayoutManager.getChildCount()
                    totalItemCount = mLayoutManager.itemCount
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition()

                    // For example, with 9 items, the first visible at position 3, and 6 on screen,
                    // 3 + 6 >= 9 triggers a load, unless page is the last one or a page is
                    // still loading.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && page < lastPageCount && mProgressLayout.visibility == View.GONE) {

                        //load more items
                        currentPage = page + 1
                        getCategoryFolders(currentPage)

                    }
                }
            }
        })

    }

    /**
     * Clearing the menu removes items that the host activity added while this fragment is shown.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

}
