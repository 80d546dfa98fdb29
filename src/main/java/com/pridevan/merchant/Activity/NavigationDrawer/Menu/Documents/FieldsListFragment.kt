/*
 * Shows one document folder's fields as a paged list. getFieldsList fetches a page for folderId
 * and appends its fields to fieldsList. scroll then installs a listener that asks for the next
 * page when the user reaches the end. Page 1 starts over: every caller clears fieldsList before
 * asking for it, and only page 1 builds the adapter and layout manager. mProgressLayout's
 * visibility also acts as the loading flag, so no new page is requested while one is pending. The
 * host must be a HomeActivity, because mContext is used as soon as the view is created.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents

import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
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
import com.pridevan.merchant.Adapter.DocumentsAdapter.FieldsAdapter
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.DocumentInterface.GetFieldsInterface
import com.pridevan.merchant.Endpoint.DocumentsModel.GetFieldResponse
import com.pridevan.merchant.R

import retrofit2.Response

class FieldsListFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    lateinit var mToolbar:Toolbar
    lateinit var mRecyclerView:RecyclerView
    lateinit var mSwipeRefreshLayout:SwipeRefreshLayout
    lateinit var mAddFieldsFab:FloatingActionButton
    lateinit var mNoFieldsLayout:RelativeLayout
    lateinit var mProgressLayout:RelativeLayout
    lateinit var adapter: FieldsAdapter
    var api= Api()
    lateinit var mLayoutManager: LinearLayoutManager
    var fieldsList=ArrayList<GetFieldResponse.Data.DocumentFolderField>()
    /**
     * Last page number from the latest response; scroll stops fetching once the page reaches it.
     */
    var lastPageCount=1
    /**
     * Sent with every fields request and handed to each add/edit dialog.
     */
    var folderId: Int=0
    /**
     * Page number reported by the latest response, then advanced by the scroll listener.
     */
    var currentPage=1
    lateinit var mContext: HomeActivity
    lateinit var mBottomProgress:LinearLayout

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // mContext stays uninitialised for any other host, so onCreateView would throw on its
        // first use.
        if (context is HomeActivity) {
            mContext = context
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
         val view = inflater.inflate(R.layout.fragment_fields_list, container, false)
        initialization(view)
        // Hides the activity's toolbar while this fragment shows its own.
        mContext.mToolbarLayout.visibility=View.GONE
        mToolbar.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Pops only when there is an entry to pop; with an empty back stack the tap does
                // nothing.
                if (fragmentManager!!.backStackEntryCount > 0) {
                    fragmentManager!!.popBackStackImmediate();
                }
            }
        })
        mToolbar.setTitle("Fields")
        mSwipeRefreshLayout.setOnRefreshListener(this)
        // The fragment instance keeps fieldsList, so clearing it stops a recreated view from
        // appending page 1 onto old items.
        fieldsList.clear()
        getFieldsList(1)

        // Gives adapter a value before any response comes; the page 1 response replaces it with
        // one bound to fieldsList.
        adapter= FieldsAdapter()
        mAddFieldsFab.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                // Null field data opens the dialog for a new field, while a row tap passes that
                // row's field. On success the list is reloaded from page 1.
                AddFieldDialog(mContext,folderId,null,object : FieldAddInterface{
                    override fun success() {
                        fieldsList.clear()
                        getFieldsList(1)
                    }

                }).addFields()
            }

        })



        return view
    }

    override fun onRefresh() {
        fieldsList.clear()
        // The visible progress layout also stops the scroll listener from requesting another page
        // during the reload.
        mSwipeRefreshLayout.isRefreshing=true
        mProgressLayout.visibility=View.VISIBLE
        getFieldsList(1)
    }

    //Initilialization of the components in the view
    private fun initialization(view: View) {
        mToolbar=view.findViewById(R.id.fields_toolbar)
        mRecyclerView=view.findViewById(R.id.fields_recyclerview)
        mSwipeRefreshLayout=view.findViewById(R.id.fields_refresh)
        mAddFieldsFab=view.findViewById(R.id.fields_fab)
        mNoFieldsLayout=view.findViewById(R.id.no_fields_layout)
        mProgressLayout=view.findViewById(R.id.fileds_progress)
        mBottomProgress=view.findViewById(R.id.fields_bottom_progress)
    }


    //Fetch fields list from the api


    fun getFieldsList(page:Int){
        // Shown on every page request and hidden again when the response comes.
        mProgressLayout.visibility=View.VISIBLE

        try {
            api.getDocumentFields(mContext,folderId,page,object : GetFieldsInterface {
                override fun success(response: Response<GetFieldResponse>) {
                    mSwipeRefreshLayout.isRefreshing=false
                    val data= response.body()!!.data
                    val fields= data!!.documentFolderField
                    mProgressLayout.visibility=View.GONE
                    // Appends this page's fields in order after those already loaded.
                    if (!fields!!.isEmpty()){
                        for (i in 0 until fields.size){
                            fieldsList.add(fields[i])
                        }
                        mNoFieldsLayout.visibility=View.GONE
                    }else{
                        mNoFieldsLayout.visibility=View.VISIBLE
                    }
                    // The server's pagination values decide whether scroll may request more pages.
                    currentPage= data!!.pagination!!.currentPage!!
                    lastPageCount= data!!.pagination!!.lastPage!!
                    // Only page 1 builds the adapter and layout manager; a later page joins the
                    // same fieldsList, and the list keeps its scroll position.
                    if (page==1) {
                        try {
                            // Built over fieldsList. Tapping a row opens the dialog to edit that
                            // field.
                            adapter= FieldsAdapter(mContext,fieldsList,object : FieldsInterface{
                                override fun selected(fieldData: GetFieldResponse.Data.DocumentFolderField) {
                                    AddFieldDialog(mContext,folderId,fieldData,object : FieldAddInterface{
                                        override fun success() {
                                            fieldsList.clear()
                                            getFieldsList(1)
                                        }

                                    }).addFields()
                                }

                            })
                        }catch (e:Exception){
                            e.printStackTrace()
                        }

                        // Vertical, not reversed, so new pages appear below the existing rows.
                        mLayoutManager= LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false)
                        mRecyclerView.layoutManager = mLayoutManager

                        mRecyclerView.adapter=adapter
                    }
                    // Runs for every page, so appended items show up without rebuilding the
                    // adapter.
                    adapter.notifyDataSetChanged()
                    // Reinstalls the end-of-list listener with the page just loaded.
                    scroll(currentPage)
                }

                // The progress layout goes back to GONE, so scrolling can retry the next page, and
                // fieldsList keeps whatever was already loaded.
                override fun failed(response: Response<GetFieldResponse>) {
                    mSwipeRefreshLayout.isRefreshing=false
                    mProgressLayout.visibility=View.GONE
                    Toast.makeText(mContext,"Something went wrong!! Please try again later", Toast.LENGTH_SHORT).show()
                }

            })
        }catch (e:Exception){
            // Catches exceptions thrown while starting the request, not those thrown later inside
            // the callbacks.
            e.printStackTrace()
            Toast.makeText(mContext,"Something went wrong!! Please try again later", Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Loads page + 1 when the last item becomes visible, unless page is the last one or a page is
     * still loading. Example: 10 items, first visible at position 4 and 6 children visible gives
     * 4 + 6 >= 10, so the next page is fetched.
     */
    fun scroll(page:Int){
        // The listener below captures these counters and overwrites them on each downward scroll.
        var pastVisiblesItems = 0
        var visibleItemCount = 0
        var totalItemCount = 0
        try {
            val endlessScroll = object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Upward or zero-distance scrolls never trigger a fetch.
                    if (dy > 0) //check for scroll down
                    {
                        visibleItemCount = mLayoutManager.childCount
                        totalItemCount = mLayoutManager.itemCount

                        pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition()

                        // The GONE check is the loading flag. While a page is in flight, further
                        // scroll events at the end request nothing.
                        if (visibleItemCount + pastVisiblesItems >= totalItemCount && page < lastPageCount && mProgressLayout.visibility == View.GONE) {


                            // Advancing currentPage before the call keeps it in step until the
                            // response overwrites it with the server's value.
                            currentPage=page+1
                            getFieldsList(currentPage)


                        }
                    }
                }
            }
            // Removes the previous listener first. Otherwise listeners holding older page numbers
            // would also fire and request pages again.
            mRecyclerView.clearOnScrollListeners()
            mRecyclerView.addOnScrollListener(endlessScroll)
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

}
