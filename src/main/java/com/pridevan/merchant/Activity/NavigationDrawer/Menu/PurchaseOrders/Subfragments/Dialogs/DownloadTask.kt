/*
 * Downloads a file from a URL string on a background thread into the shared Download folder and
 * moves a DownloadButtonProgress through its states. onPreExecute makes the button determinate,
 * doInBackground streams the response and publishes percentages, onProgressUpdate forwards them to
 * the button, and onPostExecute picks a toast and a button state from the result. A null result
 * means success, and any non-null string is an error or cancel message. The name and extension
 * parsed in doInBackground are kept in fields so onPostExecute can rebuild the same path.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.Dialogs

import android.content.Context
import android.os.AsyncTask
import android.widget.Toast

import com.github.abdularis.buttonprogress.DownloadButtonProgress

import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL

internal class DownloadTask(context: Context, downloadButtonProgress: DownloadButtonProgress) :
    AsyncTask<String, Int, String>() {

    /**
     * Held weakly so the task does not keep the screen alive, and get() may return null once it is
     * gone.
     */
    private val mContext: WeakReference<Context?>

    private val mDownloadButtonProgress: WeakReference<DownloadButtonProgress?>
    private var fileName: String = ""
    private var fileType: String = ""

    init {
        mContext = WeakReference(context)
        mDownloadButtonProgress = WeakReference(downloadButtonProgress)
    }

    override fun onPreExecute() {
        super.onPreExecute()
        mDownloadButtonProgress.get()?.setDeterminate()
    }

    override fun doInBackground(vararg sUrl: String): String? {
        var input: InputStream? = null
        var output: OutputStream? = null
        var connection: HttpURLConnection? = null
        try {
            val url = URL(sUrl[0])
            fileName = url.toString().substringAfterLast("/").substringBefore(".")
            fileType = url.toString().substringBefore("?").substringAfterLast(".")

            connection = url
                .openConnection() as HttpURLConnection
            connection.connect()

            // Any status other than 200 ends the task before a file is created, and the status
            // text becomes the error result.
            if (connection.responseCode != HttpURLConnection.HTTP_OK)
                return "Server returned HTTP ${connection.responseCode} ${connection.responseMessage}"

            // contentLength is -1 when the server sends no length, and that turns off progress
            // publishing below.
            val fileLength = connection.contentLength

            input = connection.inputStream
            output = FileOutputStream("/storage/emulated/0/Download/$fileName.$fileType")

            val data = ByteArray(4096)
            var total: Long = 0
            var count: Int

            // read returns -1 at end of stream, and the cancel check runs once per chunk of up to
            // 4096 bytes.
            count = input.read(data)
            while (count != -1) {
                if (isCancelled) {
                    input.close()
                    return "Cancelled"
                }
                total += count
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    // Using a Long total avoids Int overflow on large files, for example 2048 of
                    // 8192 bytes gives 2048*100/8192 = 25.
                    publishProgress((total * 100 / fileLength).toInt())
                output.write(data, 0, count)
                count = input.read(data)
            }
        } catch (e: Exception) {
            // Any exception, such as a malformed URL or an unwritable path, becomes its string and
            // is reported as a failure.
            return e.toString()
        } finally {
            try {
                output?.close()
                input?.close()
            } catch (ignored: IOException) {
                ignored.printStackTrace()
            }
            // finally also runs after the early returns above, so the connection is released on
            // those paths too.
            connection?.disconnect()
        }
        return null
    }

    override fun onProgressUpdate(vararg progress: Int?) {
        super.onProgressUpdate(*progress)
        progress[0]?.let {
            mDownloadButtonProgress.get()?.setCurrentProgress(progress[0]!!)
        }

    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        // Every non-null result gives the same generic toast, whatever its message, and resets the
        // button to idle.
        if (result != null) {
            Toast.makeText(mContext.get(), "Error occurred while downloading file...", Toast.LENGTH_SHORT).show()
            mDownloadButtonProgress.get()?.setIdle()
        } else {
            mDownloadButtonProgress.get()?.setFinish()
            Toast.makeText(mContext.get(), "File downloaded", Toast.LENGTH_SHORT).show()
            // The path is rebuilt from fields set in doInBackground, so it names the file written
            // there.
            showNotification( mContext.get()!!, "/storage/emulated/0/Download/$fileName.$fileType")
        }
    }
}
