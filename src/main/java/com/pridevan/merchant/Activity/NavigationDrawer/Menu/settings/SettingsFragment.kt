/*
 * Hosts the settings screens inside HomeActivity: it shows the activity's toolbar and swaps child
 * preference fragments into settings_container. When its view is created it shows the main
 * settings list. barcodePrintingSetup, reached from that list, replaces the list with the barcode
 * screen. Each child receives this fragment and the activity before being committed, because both
 * are used in its onCreate.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.settings

import android.app.Activity
import android.app.Fragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup

import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.R

class SettingsFragment : Fragment() {

    /**
     * Set on attach, so a fragment recreated on restore has it too. It drives the toolbar and is
     * passed on to each child screen.
     */
    lateinit var mContext: HomeActivity

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // mContext is set only for a HomeActivity, and onCreateView reads its toolbar.
        if (activity is HomeActivity) mContext = activity
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Enabling the options menu makes onCreateOptionsMenu run, which clears the activity's
        // items while this screen is shown.
        setHasOptionsMenu(true)

        var view = inflater?.inflate(R.layout.settings, container, false)

        mContext.mToolbarLayout.visibility = View.VISIBLE

        // commit only schedules the transaction, so it runs after this method returns the inflated
        // view.
        settingsFragment()

        return view
    }

    private fun settingsFragment() {
        var preferences = SettingsPreferences()
        preferences.settings = this
        preferences.mContext = mContext
        switchFragment(preferences)
    }

    fun barcodePrintingSetup() {
        var preferences = BarcodePrintingSettings()
        preferences.settings = this
        preferences.mContext = mContext
        switchFragment(preferences)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        menu?.clear()
        super.onCreateOptionsMenu(menu, inflater)
    }

    private fun switchFragment(fragment: Fragment) {
        val fragmentManager = fragmentManager
        val transaction = fragmentManager.beginTransaction()
        // replace removes whichever child is in the container, so the barcode screen takes the
        // place of the main list.
        transaction.replace(R.id.settings_container, fragment)
        transaction.commit()
    }
}
