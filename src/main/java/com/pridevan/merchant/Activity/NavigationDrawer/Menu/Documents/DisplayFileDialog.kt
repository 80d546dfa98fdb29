/*
 * Turns a stored file reference (slink, sPath) into a URL through the API, then either shows it as
 * an image in a full-screen dialog, queues it with DownloadManager, or opens it in an external PDF
 * viewer. Each of the three actions calls getUrl with the same urlData and continues inside a
 * FileUrlInterface callback once the link arrives. getUrl is the one place that talks to Api, and
 * it forwards only the response's url field. A failed response ends the chain without calling
 * back.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents

import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.DocumentInterface.GetFileUrlInterface
import com.pridevan.merchant.Endpoint.DocumentsModel.GetFileUrlRequest
import com.pridevan.merchant.Endpoint.DocumentsModel.GetFileUrlResponse
import com.pridevan.merchant.R

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.io.File

import retrofit2.Response

class DisplayFileDialog(var mContext : HomeActivity, var slink : String, var sPath: String) {
    var api = Api()
    /**
     * Built once from the constructor values, so every action asks for the URL of the same file,
     * and later reassigning slink or sPath does not change this request.
     */
    var urlData = GetFileUrlRequest(slink, sPath )

    fun displayImage(){
        val dialog = Dialog(mContext, R.style.AppTheme)
        dialog.setContentView(R.layout.dialog_display_file)
        dialog.show()
        val toolbar = dialog.findViewById<Toolbar>(R.id.toolbar_display)
        val mProgress = dialog.findViewById<LinearLayout>(R.id.progress_display)
        val mImage = dialog.findViewById<ImageView>(R.id.image_diaplay)
        toolbar.setNavigationOnClickListener {
            dialog.dismiss()
        }
        // The spinner is hidden only in Picasso's onSuccess, so after an image load error it stays
        // visible next to the toast.
        mProgress.visibility = View.VISIBLE
        try {
            getUrl(urlData, object : FileUrlInterface {
                override fun responseUrl(link: String) {
                    // Picasso.with takes the Context, and the Callback reports whether the bitmap
                    // actually reached mImage.
                    Picasso.with(mContext).load(link).into(mImage, object : Callback {
                        override fun onSuccess() {
                            mProgress.visibility = View.GONE
                        }

                        override fun onError() {
                            Toast.makeText(mContext, "Failed to load image", Toast.LENGTH_SHORT).show()
                        }
                    })

                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun downloadFile(){
        try {
            getUrl(urlData, object : FileUrlInterface {
                override fun responseUrl(link: String) {
                    val request = DownloadManager.Request(Uri.parse(link))
                    // The title and the saved file name both come from the last path segment of
                    // slink, for example "docs/invoice.pdf" gives the title "Merchant invoice.pdf"
                    // and saves to Downloads/invoice.pdf.
                    request.setTitle("Merchant "+File(slink).name)
                    request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        File(slink).name
                    )
                    // Keeps the system notification after completion so the user can open the
                    // finished file from it.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    val manager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    // The download id returned by enqueue is not kept, so this class cannot later
                    // query or cancel the download.
                    manager.enqueue(request)
                }

            })
        }catch (e: Exception){
            e.printStackTrace()
            Toast.makeText(mContext, "Something went wrong!! Please try again later", Toast.LENGTH_SHORT).show()
        }
    }

    fun displayPdf(){
        try {
            getUrl(urlData, object : FileUrlInterface {
                override fun responseUrl(link: String) {
                    // This try covers startActivity failing when no installed app handles the
                    // application/pdf type for this URI.
                    try {

                        val pdfOpenIntent = Intent(Intent.ACTION_VIEW)
                        pdfOpenIntent.setDataAndType(
                            Uri.parse(link),
                            "application/pdf"
                        )
                        // CLEAR_TOP closes any activities above an existing instance of the target
                        // instead of stacking another copy.
                        pdfOpenIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        mContext.startActivity(pdfOpenIntent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(mContext, "Unable to detect pdf viewer", Toast.LENGTH_SHORT).show()
                    }
                }

            })

        }catch (e: Exception){
            e.printStackTrace()
            Toast.makeText(mContext, "Something went wrong!! Please try again later", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Callers may pass any request, but displayImage, downloadFile and displayPdf all pass
     * urlData.
     */
    fun getUrl(data: GetFileUrlRequest, callback: FileUrlInterface) {
        try {
            api.getFileUrl(mContext, data, object : GetFileUrlInterface {
                override fun success(response: Response<GetFileUrlResponse>) {
                    // Both the body and its url are asserted non-null, so a missing value throws
                    // here before callback.responseUrl runs.
                    val url = response.body()!!.url
                    callback.responseUrl(url!!)
                }

                override fun failed(response: Response<GetFileUrlResponse>) {

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(mContext, "Something went wrong!! Please try again later", Toast.LENGTH_SHORT).show()
        }
    }
}
