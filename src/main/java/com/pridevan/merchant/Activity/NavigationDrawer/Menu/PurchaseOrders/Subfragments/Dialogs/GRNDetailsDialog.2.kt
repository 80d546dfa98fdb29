package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.Dialogs

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.MimeTypeMap

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.FileProvider

import com.pridevan.merchant.R

import java.io.File

/**
 * Posts a notification that opens the downloaded file when tapped. Each call replaces the previous
 * one because the ID is fixed.
 */
fun showNotification(context: Context,filePath:String) {

    val pendingIntent = PendingIntent.getActivity(
        context, 0, getOpenFileIntent(context, filePath), 0
    )
    // The channel must exist before notify() on Android O and above, or the notification is not
    // shown.
    createNotificationChannel(context)
    // This channel ID must match the one registered in createNotificationChannel.
    val builder = NotificationCompat.Builder(context, "7070")
        .setSmallIcon(R.mipmap.ic_launcher)
        .setContentTitle("File Downloaded")
        .setContentText(filePath.substringAfterLast("/"))
        .setChannelId("7070")
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        .setContentIntent(pendingIntent)
        .setAutoCancel(true)

    // A constant ID means only one download notification is visible at a time.
    val notificationId = 1000 + 1
    with(NotificationManagerCompat.from(context)) {
        notify(notificationId, builder.build())
    }
}

private fun createNotificationChannel(context: Context) {
    // Channels exist only from Android O. Registering the same ID again does not add a second
    // channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val channel =
            NotificationChannel("7070", "MERCHANT_APP", importance).apply {
                description = "MERCHANT_APP"
            }

        val notificationManager: NotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }
}


private fun getOpenFileIntent(context: Context, filePath: String): Intent {
    // Create a file object from the file path
    val file = File(filePath)

    // Get the URI for the file
    val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        // The authority must match the FileProvider authority declared in the manifest, or
        // getUriForFile throws.
        FileProvider.getUriForFile(context, context.applicationContext.packageName + ".provider", file)
    else
        Uri.fromFile(file)
    context.grantUriPermission(context.applicationContext.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
    // With no dot in the path, the whole path is used as the extension, and the type may be null.
    val extension = filePath.substringAfterLast(".")
    val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)

    val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, type)
        // The grant flags let the viewing app read the content URI.
        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
    }

    return intent
}
