package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import java.io.File

/**
 * Takes one photo through the camera app. Started with "is_capture" = true, it gives the camera
 * app a new file in the app's external pictures folder; when the photo is taken it sends the
 * app-local broadcast "image-url" with the file's absolute path under "filepath", and when the
 * capture is cancelled it sends "image-url" without extras. Either way it then finishes.
 */
class CustomCameraActivity : AppCompatActivity() {

    private val CAPTURE_REQUEST = 11
    private var mFilePath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // Recreated while the camera app was open: only its result is still awaited.
            mFilePath = savedInstanceState.getString("filepath", "")
        } else if (intent.getBooleanExtra("is_capture", false)) {
            capture()
        } else {
            finish()
        }
    }

    private fun capture() {
        try {
            val file = File(
                getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "IMG_" + System.currentTimeMillis() + ".jpg"
            )
            mFilePath = file.absolutePath
            val uri = FileProvider.getUriForFile(this, packageName + ".provider", file)
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            startActivityForResult(cameraIntent, CAPTURE_REQUEST)
        } catch (e: Exception) {
            e.printStackTrace()
            sendResult(false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("filepath", mFilePath)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CAPTURE_REQUEST) {
            sendResult(resultCode == RESULT_OK)
        }
    }

    private fun sendResult(captured: Boolean) {
        // Restricted to this app, as the receiver waiting for it is not exported.
        val result = Intent("image-url")
        result.setPackage(packageName)
        if (captured) {
            result.putExtra("filepath", mFilePath)
        }
        sendBroadcast(result)
        finish()
    }
}
