/*
 * Exercises label printing from the variation popup and the barcode printing settings. UsbManager
 * is shadowed by RecordingUsbManager, which keeps each opened connection so printed can read back
 * the bytes sent. print fills the quantity dialog, taps Print and returns the field so its error
 * can be checked, while click, enterSize and barcodeSettings drive the preference screens. The
 * tests cover the quantity rules, the no-printer toast, leftover permission receivers, the printed
 * commands for the default layout, and how saved settings change both the quantity rule and the
 * label.
 */
package com.pridevan.merchant.variations

import android.os.Looper
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.settings.BarcodePrintingSettings
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.settings.SettingsPreferences
import com.pridevan.merchant.Activity.VariationActivity
import com.pridevan.merchant.R
import com.pridevan.merchant.support.StandInTest
import com.pridevan.merchant.support.signIn
import com.pridevan.merchant.support.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@Config(shadows = [RecordingUsbManager::class])
class LabelPrintTest : StandInTest() {

    /**
     * The app's default shared preferences, where the settings screen saves the barcode keys that
     * label printing reads.
     */
    private val settings get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    /** Opens the print dialog of the "250 g" row, enters the quantity and taps Print; returns the field. */
    private fun VariationActivity.print(quantity: String): EditText {
        pick("250 g", R.id.print_barcode)
        val dialog = ShadowDialog.getLatestDialog()
        val field = dialog.findViewById<EditText>(R.id.edit_text_barcode_count)
        field.setText(quantity)
        dialog.findViewById<Button>(R.id.button_print_barcode).performClick()
        return field
    }

    @Test
    fun `the label quantity rules hold and without a printer nothing prints`() {
        signIn()
        val variations = openVariations()
        // Each bad quantity sets its own error: an empty field, 0, 102, an 11-digit number too
        // long for an Int, and 3, which is not a multiple of the default 2 columns.
        assertEquals("Field must not be empty", variations.print("").error)
        assertEquals("Quantity must be at least 1", variations.print("0").error)
        assertEquals("Quantity must be lesser than 100", variations.print("102").error)
        assertEquals("Quantity must be lesser than 100", variations.print("99999999999").error)
        assertEquals("Quantity must be multile of 2", variations.print("3").error)
        // 4 passes every rule, so the field has no error and printing is tried; with no printer,
        // that only shows a toast.
        assertNull(variations.print("4").error)
        assertEquals("Printer not connected, Please connect with Printer", ShadowToast.getTextOfLatestToast())

        // Each try to reach the printer listens for its permission; a closed screen stops listening.
        fun listening() = shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers.count { it.intentFilter.hasAction("com.pridevan.universalprinter.USB_PERMISSION") }
        // Receivers are counted before a second screen tries to print twice and is destroyed; the
        // count must then be back where it started, so every registration those tries made was
        // undone.
        val before = listening()
        val screen = Robolectric.buildActivity(VariationActivity::class.java).setup()
        waitFor("the variations") { (screen.get().mVariationItemListView.adapter?.count ?: 0) > 0 }
        repeat(2) { screen.get().print("4") }
        screen.pause().stop().destroy()
        assertEquals(before, listening())
    }

    @Test
    fun `labels go to the USB printer with the barcode, name and price the settings ask for`() {
        // Name and price are switched on before sign-in, so the label carries both lines.
        settings.edit().putBoolean("barcodePrintItemName", true).putBoolean("barcodePrintItemPrice", true).commit()
        plugInPrinter()
        signIn()
        val variations = openVariations()
        assertEquals("Device connected", ShadowToast.getTextOfLatestToast())
        variations.print("4")
        // The dialog closes after a successful print, and exactly one connection was opened for
        // it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(1, RecordingUsbManager.opened.size)
        val label = printed()
        // The ^P value matches quantity divided by columns: 4 / 2 = 2 here, and 3 / 3 = 1 in the
        // settings test.
        assertTrue(label, label.contains("^P2\r\n"))
        // Each column repeats the name, barcode and price lines at its own x offset: 30 and 430
        // for the default two columns.
        for (x in listOf(30, 430)) {
            assertTrue(label, label.contains("AB,$x,10,0,0,0,0E,250 g\r\n"))
            assertTrue(label, label.contains("BQ,$x,60,2,5,50,0,3,8901234500011\r\n"))
            assertTrue(label, label.contains("AB,$x,150,1,1,0,0E,Price: INR 120.00\r\n"))
        }
        assertTrue(label, label.endsWith("E\r\n"))
    }

    /** Taps the preference with this key in a preference screen's list. */
    private fun PreferenceFragment.click(key: String): Preference {
        val list = view!!.findViewById<ListView>(android.R.id.list)
        waitFor("the preferences") { list.adapter != null }
        // Finds the adapter position whose item is a Preference with this key; first throws if no
        // item matches.
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as? Preference)?.key == key }
        // performItemClick needs the row's view, so one is built from the adapter for that
        // position.
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
        // Advances the main looper 100 ms so the dialog or fragment change caused by the click
        // gets processed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return findPreference(key)
    }

    /** Enters the value in the open size dialog and submits it. */
    private fun enterSize(value: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edit_text_settings_size_value).setText(value)
        dialog.findViewById<Button>(R.id.button_settings_size_submit).performClick()
    }

    private fun HomeActivity.barcodeSettings(): BarcodePrintingSettings {
        onNavigationItemSelected(mNavView.menu.findItem(R.id.settings))
        // The settings list must be in settings_container before configureBarcode can be tapped,
        // which then swaps in BarcodePrintingSettings.
        waitFor("the settings list") { fragmentManager.findFragmentById(R.id.settings_container) is SettingsPreferences }
        (fragmentManager.findFragmentById(R.id.settings_container) as PreferenceFragment).click("configureBarcode")
        waitFor("the barcode settings") { fragmentManager.findFragmentById(R.id.settings_container) is BarcodePrintingSettings }
        return fragmentManager.findFragmentById(R.id.settings_container) as BarcodePrintingSettings
    }

    @Test
    fun `barcode print settings save under the keys the label printing reads and change the label`() {
        val home = signIn()
        val screen = home.barcodeSettings()
        assertEquals("2 columns", screen.findPreference("barcodeColumns").summary)
        assertEquals("60 mm", screen.findPreference("barcodeMarginTop").summary)

        screen.click("barcodeColumns")
        // Item index 2 picks 3 columns; the value is stored as the string "3", and the summary
        // shows it bare.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("3", settings.getString("barcodeColumns", null))
        assertEquals("3", screen.findPreference("barcodeColumns").summary)
        screen.click("barcodePrintItemName")
        assertTrue(settings.getBoolean("barcodePrintItemName", false))
        // Reading price with a default of true and getting false shows the screen stored false
        // without being touched.
        assertFalse(settings.getBoolean("barcodePrintItemPrice", true))
        // Typed sizes are stored as entered; an empty entry stores the dialog's default.
        val sizes = linkedMapOf("barcodePageHeight" to ("" to 25), "barcodePageWidth" to ("60" to 60), "barcodeMarginLeft" to ("10" to 10),
            "barcodeMarginRight" to ("5" to 5), "barcodeMarginTop" to ("40" to 40), "barcodeMarginBottom" to ("" to 0))
        // Each size dialog is opened, filled and submitted, then both the stored Int and the "N
        // mm" summary are checked; empty entries give 25 for page height and 0 for bottom margin.
        for ((key, entry) in sizes) {
            screen.click(key)
            enterSize(entry.first)
            assertEquals(key, entry.second, settings.getInt(key, -1))
            assertEquals("${entry.second} mm", screen.findPreference(key).summary)
        }

        // Opening the screen again shows summaries built from the saved values, not the defaults
        // seen earlier.
        val again = home.barcodeSettings()
        assertEquals("3 columns", again.findPreference("barcodeColumns").summary)
        assertEquals("40 mm", again.findPreference("barcodeMarginTop").summary)

        plugInPrinter()
        val variations = openVariations()
        // The quantity rule now uses the saved 3 columns, so 4 is refused.
        assertEquals("Quantity must be multile of 3", variations.print("4").error)
        variations.print("3")
        val label = printed()
        assertTrue(label, label.contains("^P1\r\n"))
        // Three columns sit at x 10, 276 and 542, 266 apart. The barcode's y of 40 follows the
        // saved top margin of 40, where the default margin of 60 gave 60.
        for (x in listOf(10, 276, 542)) {
            assertTrue(label, label.contains("AB,$x,10,0,0,0,0E,250 g\r\n"))
            assertTrue(label, label.contains("BQ,$x,40,2,5,50,0,3,8901234500011\r\n"))
        }
        // No price line is printed because the price setting was stored as false here.
        assertFalse(label, label.contains("Price:"))
    }
}
