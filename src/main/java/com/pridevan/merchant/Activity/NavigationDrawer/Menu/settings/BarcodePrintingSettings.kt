/*
 * Shows the barcode printing preference screen: it fills each entry's summary from the default
 * shared preferences and lets the user change page size and margins through a small dialog.
 * Clicking a size entry calls size, which opens sizeDialog with a callback; when the user submits,
 * the callback writes the integer under the entry's key and refreshes the summary in millimetres.
 * The column count instead relies on the framework's own change handling. name and nameDialog
 * follow the same callback pattern for string values. mContext must be set before onCreate runs,
 * because it themes the screen and opens the preferences and dialogs.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.settings

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.PreferenceManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.pridevan.merchant.R

class BarcodePrintingSettings : PreferenceFragment() {

    /**
     * Used for theming, the default shared preferences and every dialog, so it has to be assigned
     * before onCreate, as SettingsFragment.barcodePrintingSetup does.
     */
    lateinit var mContext: Context

    /**
     * Owning settings screen, assigned by SettingsFragment when it builds this fragment.
     */
    lateinit var settings: SettingsFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext.setTheme(R.style.AppSettingsTheme)
        addPreferencesFromResource(R.xml.barcode_settings_layout)
        // Any exception here is only printed, so entries after the failing one are left without a
        // summary or listener.
        try {
            val prefs = PreferenceManager.getDefaultSharedPreferences(mContext)

            var barcodeColumns = findPreference("barcodeColumns")
            // The column count is kept as a string with "2" assumed when unset, so the summary
            // reads for example "2 columns".
            barcodeColumns.summary = prefs.getString("barcodeColumns", "2") + " columns"
            barcodeColumns.setOnPreferenceChangeListener(object : Preference.OnPreferenceChangeListener {
                // Returning true lets the framework store newValue; the summary then shows the
                // bare value.
                override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                    barcodeColumns?.summary = newValue.toString()
                    return true
                }
            })

            var barcodePageHeight = findPreference("barcodePageHeight")
            // Sizes are kept as Int millimetres; an unset height shows "25 mm".
            barcodePageHeight.summary = prefs.getInt("barcodePageHeight", 25).toString() + " mm"
            // The lambda yields size's result, true, so the click counts as handled while the
            // dialog is open; nothing is written until the user submits.
            barcodePageHeight.setOnPreferenceClickListener {
                size(25, "barcodePageHeight",
                        "Enter Page Height Size in mm", prefs)
            }

            var barcodePageWidth = findPreference("barcodePageWidth")
            barcodePageWidth.summary = prefs.getInt("barcodePageWidth", 50).toString() + " mm"
            barcodePageWidth.setOnPreferenceClickListener {
                size(50, "barcodePageWidth",
                        "Enter Page Width Size in mm", prefs)
            }

            var barcodeMarginLeft = findPreference("barcodeMarginLeft")
            barcodeMarginLeft.summary = prefs.getInt("barcodeMarginLeft", 30).toString() + " mm"
            barcodeMarginLeft.setOnPreferenceClickListener {
                size(0, "barcodeMarginLeft",
                        "Enter Margin Left in mm", prefs)
            }

            var barcodeMarginRight = findPreference("barcodeMarginRight")
            barcodeMarginRight.summary = prefs.getInt("barcodeMarginRight", 0).toString() + " mm"
            barcodeMarginRight.setOnPreferenceClickListener {
                size(0, "barcodeMarginRight",
                        "Enter Margin Right in mm", prefs)
            }

            var barcodeMarginTop = findPreference("barcodeMarginTop")
            barcodeMarginTop.summary = prefs.getInt("barcodeMarginTop", 60).toString() + " mm"
            barcodeMarginTop.setOnPreferenceClickListener {
                size(0, "barcodeMarginTop",
                        "Enter Margin Top in mm", prefs)
            }

            var barcodeMarginBottom = findPreference("barcodeMarginBottom")
            barcodeMarginBottom.summary = prefs.getInt("barcodeMarginBottom", 0).toString() + " mm"
            barcodeMarginBottom.setOnPreferenceClickListener {
                size(0, "barcodeMarginBottom",
                        "Enter Margin Bottom in mm", prefs)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the text dialog for the string under prefsName; on submit the string is saved with
     * apply, which writes in the background, and becomes the entry's summary.
     */
    private fun name(defaultName: String, prefsName: String, title: String, prefsSettings: SharedPreferences) {
        val editor = prefsSettings.edit()
        val preference = findPreference(prefsName)
        nameDialog(defaultName, title, object : NameDialogInterface {
            override fun name(value: String) {
                editor.putString(prefsName, value)
                editor.apply()
                preference.setSummary(value)
            }
        })
    }

    /**
     * The label shows title and the field starts empty; submitting empty text passes defaultName
     * to the callback instead, and the dialog closes either way.
     */
    private fun nameDialog(defaultName: String, title: String, callback: NameDialogInterface) {
        val dialog = Dialog(mContext)
        dialog.setContentView(R.layout.name_dialog)
        // A transparent window background means only the layout's own drawing is visible, not the
        // default dialog frame.
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        val nameLabel = dialog.findViewById(R.id.text_view_settings_name_label) as TextView
        val nameValue = dialog.findViewById(R.id.edit_text_settings_name_value) as EditText
        val nameSubmit = dialog.findViewById(R.id.button_settings_name_submit) as Button

        nameLabel.text = title
        nameSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val name = nameValue!!.text.toString()
                if (name.length > 0) {
                    callback.name(name)
                    dialog.dismiss()
                } else {
                    callback.name(defaultName)
                    dialog.dismiss()
                }
            }
        })
    }

    /**
     * The editor and preference are fetched now and used later inside the callback; for example,
     * entering 40 for barcodePageWidth stores 40 and sets the summary to "40 mm". It returns true
     * so it can serve directly as a click listener's result.
     */
    private fun size(defaultSize: Int, prefsName: String, title: String, prefsSettings: SharedPreferences): Boolean {
        val editor = prefsSettings.edit()
        val preference = findPreference(prefsName)
        sizeDialog(defaultSize, title, object : SizeDialogInterface {
            override fun size(value: Int) {
                editor.putInt(prefsName, value)
                editor.apply()
                preference.setSummary(value.toString() + " mm")
            }
        })
        return true
    }

    /**
     * The field is prefilled with defaultSize, so submitting it unchanged returns that value.
     * Clearing the field also yields defaultSize, for example 50 for page width or 0 for a margin.
     * Any other text is parsed with toInt.
     */
    private fun sizeDialog(defaultSize: Int, title: String, callback: SizeDialogInterface) {
        val dialog = Dialog(mContext)
        dialog.setContentView(R.layout.size_dialog)
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()

        val sizeLabel = dialog.findViewById(R.id.text_view_settings_size_label) as TextView
        val sizeValue = dialog.findViewById(R.id.edit_text_settings_size_value) as EditText
        val sizeSubmit = dialog.findViewById(R.id.button_settings_size_submit) as Button

        sizeLabel.text = title
        sizeValue.setText(defaultSize.toString())
        sizeSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val size = sizeValue.text.toString()
                if (size.length > 0) {
                    callback.size(size.toInt())
                    dialog.dismiss()
                } else {
                    callback.size(defaultSize)
                    dialog.dismiss()
                }
            }
        })
    }
}
