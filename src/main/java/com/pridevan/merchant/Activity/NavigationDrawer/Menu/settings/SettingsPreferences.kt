/*
 * Shows the main settings list. Tapping the configureBarcode entry asks the owning
 * SettingsFragment to swap in the barcode printing screen, so settings must be assigned before
 * onCreate.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.settings

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceFragment

import com.pridevan.merchant.R

class SettingsPreferences : PreferenceFragment() {

    lateinit var mContext: Context

    lateinit var settings: SettingsFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.settings_layout)
        var configureBarcode = findPreference("configureBarcode")
        configureBarcode.setOnPreferenceClickListener {
            settings.barcodePrintingSetup()
            // Returning true marks the click as handled.
            true
        }
    }
}
