package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.pridevan.merchant.Adapter.DocumentsAdapter.FileAdapter
import com.pridevan.merchant.Endpoint.DocumentInterface.GetFilesInterface
import com.pridevan.merchant.Endpoint.DocumentsModel.GetFilesResponse

import retrofit2.Response

/**
 * Appends one page of a document's files to the fragment's list; page 1 builds its adapter, whose
 * rows open, download or delete the file.
 */
class GetFilesCallback(private val fragment: FilesFragment) : GetFilesInterface {

    override fun success(response: Response<GetFilesResponse>?) {
        val data = response!!.body()!!.data
        val files = data!!.documentFile
        fragment.mSwipeRefreshLayout.isRefreshing = false
        fragment.mProgressLayout.visibility = View.GONE
        fragment.filesList.addAll(files!!)
        fragment.mNoFilesLayout.visibility = if (fragment.filesList.isEmpty()) View.VISIBLE else View.GONE

        fragment.currentPage = data.pagination!!.currentPage!!
        fragment.lastPageCount = data.pagination!!.lastPage!!

        val mContext = fragment.mContext
        // Only page 1 builds the adapter and layout manager; a later page joins the same list,
        // which keeps its scroll position.
        if (fragment.currentPage == 1) {
            fragment.adapter = FileAdapter(mContext, fragment.filesList, object : FilesInterface {
                override fun selected(id: Int, slink: String, sPath: String, mime: String) {
                    // Same rule as the row icon: JPEG and PNG are images, anything else a PDF.
                    when (mime) {
                        "image/jpeg", "image/png" -> DisplayFileDialog(mContext, slink, sPath).displayImage()
                        else -> DisplayFileDialog(mContext, slink, sPath).displayPdf()
                    }
                }

                override fun download(id: Int, slink: String, sPath: String) {
                    DisplayFileDialog(mContext, slink, sPath).downloadFile()
                }

                override fun deleteFile(id: Int, slink: String, sPath: String) {
                    fragment.deleteSelectedFile(id, object : DeleteSuccessInterface {
                        override fun success() {
                            fragment.filesList.clear()
                            fragment.mProgressLayout.visibility = View.VISIBLE
                            fragment.getFilesList(1)
                        }
                    })
                }
            })
            fragment.mLayoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
            fragment.mRecyclerView.layoutManager = fragment.mLayoutManager
            fragment.mRecyclerView.adapter = fragment.adapter
        }
        fragment.adapter.notifyDataSetChanged()

        fragment.scroll(fragment.currentPage)
    }

    override fun failed(response: Response<GetFilesResponse>?) {
        fragment.mSwipeRefreshLayout.isRefreshing = false
        fragment.mProgressLayout.visibility = View.GONE
    }
}
