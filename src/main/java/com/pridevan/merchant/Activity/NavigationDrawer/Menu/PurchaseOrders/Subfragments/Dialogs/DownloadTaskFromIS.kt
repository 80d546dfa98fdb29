/*
 * Writes an already-opened OkHttp ResponseBody to a named file in the shared Download folder on a
 * background thread, with a DownloadButtonProgress showing the state. The caller supplies the body
 * as the first execute argument and the file name to the constructor. onPreExecute makes the
 * button determinate, doInBackground copies the byte stream in 4096-byte chunks, and onPostExecute
 * shows a toast and sets the button to finish or idle depending on whether the result is null. On
 * success the context and the full path are passed to showNotification.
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

import okhttp3.ResponseBody

internal class DownloadTaskFromIS(
    context: Context,
    fileName: String,
    downloadButtonProgress: DownloadButtonProgress
) : AsyncTask<ResponseBody, Int, String>() {

    private val mContext: WeakReference<Context?>
    /**
     * Used as given, with any extension, to form the output path both when writing and when
     * notifying.
     */
    private val mFileName: String

    private val mDownloadButtonProgress: WeakReference<DownloadButtonProgress?>

    init {
        mContext = WeakReference(context)
        mFileName = fileName
        mDownloadButtonProgress = WeakReference(downloadButtonProgress)
    }

    override fun onPreExecute() {
        super.onPreExecute()
        mDownloadButtonProgress.get()?.setDeterminate()
    }

    override fun doInBackground(vararg responseBodies: ResponseBody?): String? {
        val buffer = ByteArray(4096)
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null

        try {
            // Only the first execute argument is read, and it must be non-null because the !!
            // throws otherwise.
            inputStream = responseBodies[0]!!.byteStream()
            outputStream = FileOutputStream("/storage/emulated/0/Download/$mFileName")

            // The loop copies until read returns -1 at end of body, and a short read writes only
            // the bytes it returned.
            while (true) {
                val read = inputStream.read(buffer)
                if (read == -1) break

                outputStream.write(buffer, 0, read)
            }
            // Flushing pushes out any pending bytes before the finally block closes the stream.
            outputStream.flush()
        } catch (e: IOException) {
            e.printStackTrace()
            return e.toString()
        } finally {
            // These closes run after success and after a caught error alike, so neither stream is
            // left open.
            inputStream?.close()
            outputStream?.close()
        }
        // The result is null once the whole body is written; a write or read error returns its message.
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
            Toast.makeText(
                mContext.get(),
                "Error occurred while downloading file...",
                Toast.LENGTH_SHORT
            ).show()
            mDownloadButtonProgress.get()?.setIdle()
        } else {
            mDownloadButtonProgress.get()?.setFinish()
            Toast.makeText(mContext.get(), "File downloaded", Toast.LENGTH_SHORT).show()
            // The path repeats the one built in doInBackground from mFileName, so it names the
            // written file.
            showNotification(
                mContext.get()!!,
                "/storage/emulated/0/Download/$mFileName"
            )
        }
    }
}
