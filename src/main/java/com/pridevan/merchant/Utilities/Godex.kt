/*
 * Drives a USB label printer through Android's USB host API. Set context first. Then call
 * createConn to register a permission receiver and find the printer by vendor and product id. Then
 * call checkConn, which needs permission and fills intf, mEndpointBulkOut and connection for
 * sending. printCode128BarcodePair turns a JSON layout into text commands; sendCommand adds CR LF
 * to each one and sendFunction writes it in bulk transfers. unregisterGodexPrinter releases the
 * receiver and the connection.
 */
package com.pridevan.merchant.Utilities

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import android.os.Parcelable
import android.util.Log
import android.widget.Toast
import java.util.UUID
import org.json.JSONObject

class Godex {
    /**
     * Must be assigned before createConn or sendFunction runs; reading it earlier throws because
     * it is lateinit.
     */
    lateinit var context:Context
    var mDevice: UsbDevice? = null
    private var intf: UsbInterface? = null
    private val MY_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    var mUsbManager: UsbManager? = null
    var mPermissionIntent: PendingIntent? = null
    private var mEndpointBulkOut: UsbEndpoint? = null
    /**
     * 16 shl 10 is 16 × 1024 = 16384 bytes, the largest slice sendFunction passes to one
     * bulkTransfer.
     */
    private val USB_Max_Size = 16 shl 10
    private var connection: UsbDeviceConnection? = null
    private val ActionUSBPermission = "com.pridevan.printerlibrary.USB_PERMISSION"
    private var mUsbReceiver: BroadcastReceiver? = null

    fun createConn(){
        // Drops any earlier receiver and connection first, so repeated calls do not register a
        // second receiver.
        unregisterGodexPrinter()
        mUsbReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                val usbDevice = intent.getParcelableExtra<Parcelable>(UsbManager.EXTRA_DEVICE) as UsbDevice
                try {
                    if (ActionUSBPermission == action) {
                        synchronized(this) {
                            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                                Log.d("++++++++++++++++", "granted")
                            } else Log.d("++++++++++++++++", "failed")
                        }
                    }
                    if (UsbManager.ACTION_USB_DEVICE_DETACHED == action) {
                        synchronized(this) {}
                    }
                    if (UsbManager.ACTION_USB_DEVICE_ATTACHED == action) {
                        // When a device is attached, permission is requested through
                        // mPermissionIntent, which createConn sets below.
                        synchronized(this) { if (mUsbManager != null) mUsbManager!!.requestPermission(usbDevice, mPermissionIntent) }
                    }
                }catch (e:Exception){
                    e.message
                }
            }
        }
        context.let {
            mUsbManager = it.getSystemService(Context.USB_SERVICE) as UsbManager?
            mPermissionIntent = PendingIntent.getBroadcast(it, 0, Intent("com.pridevan.universalprinter.USB_PERMISSION"), 0)
            val filter = IntentFilter("com.pridevan.universalprinter.USB_PERMISSION")
            it.registerReceiver(mUsbReceiver, filter)
        }
        // Throws if the USB service is unavailable. If several devices match, the last one
        // iterated is kept. With no match, mDevice keeps its earlier value.
        val deviceList = mUsbManager!!.deviceList
        for (device in deviceList.values) {
            if (device.productId == 1 && device.vendorId == 6495) {
                mDevice = device
            }
        }
    }

    /**
     * Uses the first bulk OUT endpoint of interface 0. Without permission it requests it and
     * returns false, so call again after the user grants it. Any exception, such as a null
     * mDevice, also gives false.
     */
    fun checkConn(context: Context):Boolean {
        return try {
            if (mUsbManager!!.hasPermission(mDevice)) {
                intf = mDevice!!.getInterface(0)
                for (index in 0 until intf!!.endpointCount) {
                    if (intf!!.getEndpoint(index).type == UsbConstants.USB_ENDPOINT_XFER_BULK && intf!!.getEndpoint(index).direction == UsbConstants.USB_DIR_OUT) {
                        mEndpointBulkOut = intf!!.getEndpoint(index)
                        connection = mUsbManager!!.openDevice(mDevice)
                        if (connection != null) {
                            Toast.makeText(context, "Device connected", Toast.LENGTH_SHORT)
                                .show()
                            // force = true detaches any kernel driver bound to the interface so
                            // the app can claim it.
                            connection!!.claimInterface(intf, true)
                            return true
                        } else {
                            return false
                        }
                    }
                }
            } else {
                mUsbManager!!.requestPermission(mDevice, mPermissionIntent)
                Toast.makeText(context, "Device have no permission", Toast.LENGTH_SHORT).show()
            }
            // Reached when permission was missing or interface 0 has no bulk OUT endpoint.
            false
        } catch (e: Exception) {
            e.message
            false
        }
    }
    private fun sendCommand(messages:String):Boolean{
        val message=messages+"\r\n"
        return sendFunction(message.toByteArray())
    }
    private fun sendFunction(sendbyte: ByteArray): Boolean {
        // A command sent without permission is dropped; only a permission request is made and
        // false is returned.
        if (!mUsbManager!!.hasPermission(mDevice)) {
            mPermissionIntent = PendingIntent.getBroadcast(context, 0, Intent(ActionUSBPermission), 0)
            mUsbManager!!.requestPermission(mDevice, mPermissionIntent)
            return false
        }
        // A connection kept from an earlier call already has the interface claimed.
        val claimed = connection != null
        if (!claimed) connection = mUsbManager!!.openDevice(mDevice)
        if (claimed || connection!!.claimInterface(intf, true)) {
            if (sendbyte.size <= USB_Max_Size) {
                // Payloads up to 16384 bytes go in one transfer with a 300 ms timeout; true here
                // means the transfer was issued.
                connection!!.bulkTransfer(mEndpointBulkOut, sendbyte, sendbyte.size, 300)
                return true
            }
            // Larger payloads are sent in chunks of at most USB_Max_Size bytes
            val bulkTimes = sendbyte.size / USB_Max_Size
            val remainingBulk = sendbyte.size % USB_Max_Size
            (0..bulkTimes).forEach { time ->
                val iMessage: ByteArray
                if (time != bulkTimes) {
                    iMessage = ByteArray(USB_Max_Size)
                    var i = USB_Max_Size * time
                    var n = 0
                    while (i < USB_Max_Size * time + USB_Max_Size) {
                        iMessage[n] = sendbyte[i]
                        i++
                        n++
                    }
                } else if (time == bulkTimes && remainingBulk > 0) {
                    iMessage = ByteArray(remainingBulk)
                    var i = USB_Max_Size * time
                    var n = 0
                    while (i < USB_Max_Size * time + remainingBulk) {
                        iMessage[n] = sendbyte[i]
                        i++
                        n++
                    }
                } else {
                    // When the size is an exact multiple, such as 32768, the final iteration has
                    // nothing left and ends the method.
                    return true //exit
                }
                connection!!.bulkTransfer(mEndpointBulkOut, iMessage, iMessage.size, 300)
                if (time == bulkTimes) return true
            }
        } else {
            return false
        }
        return true
    }

    public fun unregisterGodexPrinter() {
        // The context is read only if a receiver is registered. Nulling both fields makes a second
        // call do nothing.
        mUsbReceiver?.let { context.unregisterReceiver(it) }
        mUsbReceiver = null
        connection?.close()
        connection = null
    }
    /**
     * Lets a Byte be shifted as an Int, e.g. 1 as Byte shl 4 gives 16; sign extension keeps a
     * negative byte negative.
     */
    public infix fun Byte.shl(that: Int): Int = toInt() shl that

    fun printCode128BarcodePair(data: JSONObject) {
        // Retrieve parameters from JSONObject
        val barcode = data.getString("barcode")
        val columns = data.getInt("columns")
        val height = data.getInt("height")
        val name = data.getString("name")
        val price = data.getString("price")
        val marginLeft = data.getInt("marginLeft")
        val marginRight = data.getInt("marginRight")
        val marginTop = data.getInt("marginTop")
        val marginBottom = data.getInt("marginBottom")
        // Copies come from rows when present, otherwise from singleItem; the value goes into ^P.
        val quantity =  if (data.has("rows")) data.getInt("rows") else data.getInt("singleItem")

        try {

            generalCommands(quantity)

            // Calculate label width based on columns
            val labelWidth = 800 / columns
            // Print each column
            (0 until columns).forEach{i ->

                val xPosition = i * labelWidth
                val offset = xPosition + marginLeft

                // Print the barcode pair for the current column
                if (i == 0 || (i != 0 && data.getBoolean("pairs"))) {

                    if (data.getBoolean("barcodePrintItemName")) {
                        // The name sits at a fixed y of 10 and the price at 150; only the barcode
                        // uses marginTop.
                        sendCommand("AB,${marginLeft+xPosition},10,0,0,0,0E,$name")
                    }

                    sendCommand("BQ,$offset,$marginTop,2,5,50,0,3,$barcode")

                    if (data.getBoolean("barcodePrintItemPrice")) {
                        sendCommand("AB,$offset,150,1,1,0,0E,Price: $price")
                    }
                }
            }
            // Sent only if every command above ran without throwing; a missing JSON flag skips it.
            sendCommand("E")
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Sent again on every print call and ends with ^L. The Boolean results of sendCommand are
     * ignored, so commands dropped for lack of permission do not stop the sequence.
     */
    private fun generalCommands(quantity: Int) {


        sendCommand("^Q25,3") // Label height and gap
        sendCommand("^W100") // Label width
        sendCommand("^H5")
        sendCommand("^P$quantity") // Set quantity
        sendCommand("^S2") // Print speed
        sendCommand("^AD")
        sendCommand("^C1")
        sendCommand("^R0")
        sendCommand("~Q+0")
        sendCommand("^O0")
        sendCommand("^D0")
        sendCommand("^E12")
        sendCommand("~R255")
        sendCommand("^XSET,ROTATION,0") // Rotation angle
        sendCommand("^L") // Start label definition
        sendCommand("Dy2-me-dd") // Date format
        sendCommand("Th:m:s") // Time format

    }
}
