/*
 * Shows one folder's documents as a paged list inside HomeActivity, using the fragment's own
 * toolbar in place of the activity's. onCreateView wires the toolbar, swipe refresh and add
 * button, clears the list and requests page 1. Each getDocumentsList response appends its
 * documents to the shared documentList, builds the adapter only for page 1, then calls scroll,
 * which requests the next page once the user reaches the end of the list. The visibility of
 * mProgressLayout doubles as a loading flag: it is shown before each request and hidden when a
 * response arrives, so scrolling never starts a second request while one is pending.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents

import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Adapter.DocumentsAdapter.DocumentAdapter
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.DocumentInterface.GetDocumentsInterface
import com.pridevan.merchant.Endpoint.DocumentsModel.GetDocumentsResponse
import com.pridevan.merchant.R

import retrofit2.Response

/**
 * to list the folder documents
 */

class DocumentFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    lateinit var mToolbar: Toolbar
    lateinit var mRecyclerView: RecyclerView
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    lateinit var mAddDocumentFab: FloatingActionButton
    /**
     * Set only when the host is a HomeActivity; with any other host, the first use of mContext in
     * onCreateView throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: HomeActivity
    lateinit var mNoDocumentsLayout: RelativeLayout
    lateinit var mProgressLayout: RelativeLayout
    lateinit var mBottomProgress: LinearLayout
    var api = Api()
    /**
     * Both page numbers are overwritten from the pagination block of each successful response;
     * scroll compares against lastPageCount to stop at the final page.
     */
    var lastPageCount = 1
    var currentPage = 1
    /**
     * Read when the view is created and on every request, so folderId and folderName must be
     * assigned before onCreateView runs.
     */
    var folderId = 0
    var folderName = ""
    lateinit var mLayoutManager: LinearLayoutManager
    lateinit var adapter: DocumentAdapter

    /**
     * The adapter receives this same list object, so documents appended here appear after
     * notifyDataSetChanged without building a new adapter.
     */
    var documentList = ArrayList<GetDocumentsResponse.Data.Document>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HomeActivity) {
            mContext = context
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.fragment_document, container, false)


        initialization(view)
        // Hides the activity's toolbar because this layout supplies its own toolbar with the
        // folder title and menu.
        mContext.mToolbarLayout.visibility = View.GONE

        mToolbar.setNavigationOnClickListener {
            // Pops only when there is a back stack entry; otherwise the navigation click does
            // nothing.
            if (fragmentManager.backStackEntryCount > 0) {
                fragmentManager.popBackStackImmediate()
            }

        }
        mToolbar.inflateMenu(R.menu.add_file_menu)
        mToolbar.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                // Any item in the inflated menu opens the fields list for this folder, since the
                // item is not checked.
                mContext.fieldsListFragment(folderId)
                return true
            }
        })

        mToolbar.title = folderName
        mSwipeRefreshLayout.setOnRefreshListener(this)
        // The list field outlives the view, so it is cleared here to avoid duplicate rows when the
        // view is recreated.
        documentList.clear()
        getDocumentsList(1)
        // Gives adapter a value before any response arrives; the page-1 response replaces it with
        // an adapter bound to documentList.
        adapter = DocumentAdapter()
        mAddDocumentFab.setOnClickListener {
            // Once a document is created, the list is emptied and reloaded from page 1 so the new
            // document is shown.
            mContext.createDocumentFragment(folderId, object : DocumentCreateInterface {
                override fun success() {
                    documentList.clear()
                    getDocumentsList(1)
                }
            })
        }

        return view

    }

    override fun onRefresh() {
        documentList.clear()
        // Also shows the progress layout, which blocks scroll-triggered loads until this page-1
        // response returns.
        mSwipeRefreshLayout.isRefreshing = true
        mProgressLayout.visibility = View.VISIBLE
        getDocumentsList(1)
    }

    private fun initialization(view: View) {
        mToolbar = view.findViewById(R.id.documents_toolbar)
        mRecyclerView = view.findViewById(R.id.documents_recyclerview)
        mSwipeRefreshLayout = view.findViewById(R.id.documents_refresh)
        mAddDocumentFab = view.findViewById(R.id.documents_fab)
        mNoDocumentsLayout = view.findViewById(R.id.no_documents_layout)
        mProgressLayout = view.findViewById(R.id.documents_progress)
        mBottomProgress = view.findViewById(R.id.documents_bottom_progress)

    }

    /**
     * Fetches the given page of documents of the folder
     */
    internal fun getDocumentsList(page: Int) {
        /*Showing progress indication..*/
        mProgressLayout.visibility = View.VISIBLE

        try {
            api.getDocuments(
                    mContext,
                    folderId,
                    page,
                    object : GetDocumentsInterface {
                        override fun success(response: Response<GetDocumentsResponse>) {

                            val documentsResponse = response.body()
                            // The !! operators assume the body, data, document list and pagination
                            // are all present; if any is null, the callback throws
                            // NullPointerException.
                            val data = documentsResponse!!.data
                            val pageDocuments = data!!.document
                            /*Stop Swiping*/
                            mSwipeRefreshLayout.isRefreshing = false
                            /*Enabling progress indication gone*/
                            mProgressLayout.visibility = View.GONE
                            // A page with no documents shows the no-documents layout; otherwise
                            // that layout is hidden.
                            if (pageDocuments!!.isNotEmpty()) {
                                for (i in pageDocuments.indices) {
                                    /*Add document to list*/
                                    documentList.add(pageDocuments[i])
                                }
                                mNoDocumentsLayout.visibility = View.GONE

                            } else {
                                mNoDocumentsLayout.visibility = View.VISIBLE

                            }

                            /*Getting current page number*/
                            currentPage = data.pagination!!.currentPage!!

                            /*Get last page count*/
                            lastPageCount = data.pagination!!.lastPage!!
                            /*Setting adapter to recyclerview..*/
                            // Only page 1 builds the adapter and layout manager; a later page
                            // joins the same list, which keeps its scroll position.
                            if (page == 1) {
                                adapter = DocumentAdapter(
                                        mContext,
                                        documentList,
                                        object : FoldersInterface {
                                            // Tapping a row opens the files fragment with the id
                                            // and name the adapter passes back.
                                            override fun selected(id: Int, name: String) {
                                                mContext.filesFragment(
                                                        id,
                                                        name
                                                )
                                            }
                                        }
                                )

                                mLayoutManager = LinearLayoutManager(
                                        mContext,
                                        LinearLayoutManager.VERTICAL,
                                        false
                                )
                                mRecyclerView.setLayoutManager(mLayoutManager)
                                mRecyclerView.setAdapter(adapter)
                            }
                            // Runs for every page so that newly appended rows are drawn.
                            adapter.notifyDataSetChanged()

                            // The scroll listener is registered again with the page number the
                            // server reported, so the next request is for the page after it.
                            scroll(currentPage)

                        }

                        // Hiding the progress layout on failure clears the loading flag, so a
                        // later scroll or refresh can try again.
                        override fun failed(response: Response<GetDocumentsResponse>) {
                            mSwipeRefreshLayout.isRefreshing = false
                            mProgressLayout.visibility = View.GONE
                            Toast.makeText(mContext, "Something went wrong!! Please try again later", Toast.LENGTH_SHORT).show()
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /* For pagination support in the recyclerview */
    fun scroll(page: Int) {
        var visibleItemCount: Int
        var totalItemCount: Int
        var pastVisiblesItems: Int
        // Removes the previous page's listener; otherwise listeners holding older page numbers
        // would request pages that are already loaded.
        mRecyclerView.clearOnScrollListeners()
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Upward or horizontal scrolls never trigger a load.
                if (dy > 0) { //check for scroll down
                    visibleItemCount = mLayoutManager.childCount
                    totalItemCount = mLayoutManager.itemCount
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition()

                    // Example: 5 rows visible, first visible at 15, 20 loaded; 5 + 15 >= 20
                    // fetches page+1, so page 2 requests 3, unless page is the last one or a
                    // page is still loading.
                    if (visibleItemCount + pastVisiblesItems >= totalItemCount && page < lastPageCount && mProgressLayout.visibility == View.GONE) {
                        // Set before the request is sent; the response then overwrites it with the
                        // server's current page.
                        currentPage = page + 1
                        getDocumentsList(currentPage)
                    }


                }
            }
        })
    }
}
