/*
 * Receives the five permission flags that loginPreferenceDetails derives.
 */
package com.pridevan.merchant.Activity.NavigationDrawer

interface PreferenceInterface {
    fun pref(item: String, category: String, tax: String, purchase: String, settings: String)
}
