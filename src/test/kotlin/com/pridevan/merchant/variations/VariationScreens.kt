package com.pridevan.merchant.variations

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.view.View
import com.google.zxing.client.android.Intents
import com.pridevan.merchant.Activity.CaptureActivityPortrait
import com.pridevan.merchant.Activity.VariationActivity
import com.pridevan.merchant.R
import com.pridevan.merchant.support.prefs
import com.pridevan.merchant.support.row
import com.pridevan.merchant.support.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowUsbManager

/** The camera permission the scanning screens ask for, as already granted by the user. */
fun grantCamera() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)

/** VariationActivity for an item, opened as the item list opens it (item id and name in "id"). */
fun openVariations(itemId: Int = 1, name: String = "Masala Chai"): VariationActivity {
    grantCamera()
    prefs("id").edit().putInt("id", itemId).putString("name", name).commit()
    val app = RuntimeEnvironment.getApplication()
    val activity = Robolectric.buildActivity(VariationActivity::class.java, Intent(app, VariationActivity::class.java)).setup().get()
    waitFor("the variations") { (activity.mVariationItemListView.adapter?.count ?: 0) > 0 }
    return activity
}

/** Opens the row's popup and picks the entry, which must be offered. */
fun VariationActivity.pick(variation: String, entry: Int) {
    mVariationItemListView.row(variation).findViewById<View>(R.id.more).performClick()
    val popup = ShadowPopupMenu.getLatestPopupMenu()
    val item = popup.menu.findItem(entry)
    assertTrue("popup entry offered", item.isVisible)
    shadowOf(popup).onMenuItemClickListener.onMenuItemClick(item)
}

/** Answers the scanner the activity started, as the scanner app does, with the code read. */
fun scan(activity: Activity, code: String) {
    val started = shadowOf(activity).nextStartedActivityForResult
    assertEquals(CaptureActivityPortrait::class.java.name, started.intent.component?.className)
    shadowOf(activity).nextStartedActivity
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, code))
}

/** Keeps each connection the app opens, so the bytes sent to the printer can be read back. */
@Implements(UsbManager::class)
class RecordingUsbManager : ShadowUsbManager() {
    @Implementation
    override fun openDevice(device: UsbDevice): UsbDeviceConnection = super.openDevice(device).also { opened.add(it) }

    companion object {
        val opened = ArrayList<UsbDeviceConnection>()
    }
}

/** Plugs in a label printer (vendor 6495, product 1, one bulk-out endpoint), permission granted. */
fun plugInPrinter() {
    RecordingUsbManager.opened.clear()
    val out = UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)
    val intf = UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2).apply { setEndpoints(arrayOf(out)) }
    val config = UsbConfiguration(1, "default", 0x80, 50).apply { setInterfaces(arrayOf(intf)) }
    val serial = object : IUsbSerialReader.Stub() { override fun getSerial(packageName: String?) = "P1" }
    val device = UsbDevice.Builder("/dev/bus/usb/001/002", 6495, 1, 0, 0, 0, "Godex", "Label printer", "1.0",
        arrayOf(config), "P1", false, false, false, false, false).build(serial)
    val usb = RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE) as UsbManager
    shadowOf(usb).addOrUpdateUsbDevice(device, true)
}

/** Everything sent to the printer so far, as text. */
fun printed(): String = RecordingUsbManager.opened.joinToString("") { connection ->
    val stream = shadowOf(connection).outgoingDataStream
    String(ByteArray(stream.available()).also { stream.read(it) })
}
