/*
 * Shows a list of document files as RecyclerView rows, each with an icon picked by MIME type, a
 * name taken from the file's link and its creation text. Tapping the row, the download icon, or
 * the delete icon followed by a confirmation hands the entry's id and link fields to the callback.
 * Context, data and callback are set only by the secondary constructor, so an instance made with
 * the empty constructor throws once its lateinit fields are read.
 */
package com.pridevan.merchant.Adapter.DocumentsAdapter

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents.FilesInterface
import com.pridevan.merchant.Endpoint.DocumentsModel.GetFilesResponse
import com.pridevan.merchant.R

import java.io.File

class FileAdapter():RecyclerView.Adapter<FileAdapter.ViewHolder>() {
    lateinit var mContext: HomeActivity
    /**
     * Holds the caller's list by reference, so changes the caller makes to that list show up here
     * after a notify call.
     */
    var mData = ArrayList<GetFilesResponse.Data.DocumentFile>()
    lateinit var mCallback: FilesInterface


    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        var mImage = view.findViewById<ImageView>(R.id.image_type)
        var mFileName = view.findViewById<TextView>(R.id.text_file_name)
        var mFileDate = view.findViewById<TextView>(R.id.text_file_created_at)
        var mFileLayout = view.findViewById<LinearLayout>(R.id.file_layout)
        var mDownload = view.findViewById<ImageView>(R.id.download_file)
        var mDelete = view.findViewById<ImageView>(R.id.delete_file)
    }


    constructor(context: HomeActivity, data: ArrayList<GetFilesResponse.Data.DocumentFile>, callback: FilesInterface):this(){
        mContext = context
        mData = data
        mCallback = callback
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.file_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val documentFile = mData[position]
        val fileData = documentFile.file
        // Only the exact strings "image/jpeg" and "image/png" get the image icon; any other value,
        // null included, falls to the PDF icon, so "image/gif" shows as a PDF.
        when (documentFile.mimeType) {
            "image/jpeg" -> {
                holder.mImage.setBackgroundResource(R.drawable.image_pic)
            }
            "image/png" -> {
                holder.mImage.setBackgroundResource(R.drawable.image_pic)
            }
            else -> {
                holder.mImage.setBackgroundResource(R.drawable.pdf_pic)
            }
        }

        // File is used only to take the last path segment as the shown name, so "a/b/report.pdf"
        // displays "report.pdf"; the !! throws at bind time if the entry has no file object.
        val file = File(fileData!!.s3Link)
        holder.mFileName.text = file.name.toString()
        holder.mFileDate.text = documentFile.createdAt


        // Each listener captures the entry bound here and is replaced on rebind, so a recycled row
        // reports its current item; the !! calls throw when tapped if any field is null.
        holder.mFileLayout.setOnClickListener {
            mCallback.selected(documentFile.id!!, fileData.s3Link!!, fileData.s3Path!!, documentFile.mimeType!!)
        }

        holder.mDownload.setOnClickListener {
            mCallback.download(documentFile.id!!, fileData.s3Link!!, fileData.s3Path!!)
        }

        holder.mDelete.setOnClickListener {
            // A new dialog is built on every tap, and the callback runs only from the yes button.
            val dialog = Dialog(mContext)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.delete_dialog)
            dialog.show()

            val yes: TextView = dialog.findViewById(R.id.yes)
            val no: TextView = dialog.findViewById(R.id.no)

            yes.setOnClickListener {
                // The dialog is dismissed before the callback runs, so it is already closed when
                // deleteFile is called.
                dialog.dismiss()
                mCallback.deleteFile(documentFile.id!!, fileData.s3Link!!, fileData.s3Path!!)
            }

            no.setOnClickListener {
                dialog.dismiss()
            }
        }
    }
}
