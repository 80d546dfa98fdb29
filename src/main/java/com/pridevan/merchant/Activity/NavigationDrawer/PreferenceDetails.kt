/*
 * Reads stored permission lists from shared preferences and reports, through one callback, which
 * of five areas are granted. Each list is a JSON string array that Gson parses; a missing value,
 * "[]" or text that fails to parse leaves an empty list. Item, category, tax and purchase report
 * "read" when their list holds "read", while settings reports "settings" when its list holds
 * "settings"; otherwise each flag is an empty string. The callback runs once, on the caller's
 * thread, after all five lists are read.
 */
package com.pridevan.merchant.Activity.NavigationDrawer

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

fun loginPreferenceDetails(mContext: HomeActivity, callback: PreferenceInterface) {
    val item_sharedPreferences = mContext.getSharedPreferences("item", Context.MODE_PRIVATE)
    val itemsString = item_sharedPreferences.getString("items", null)
    val gson = Gson()
    var itemList: ArrayList<String> = ArrayList()

    // Both a stored "[]" and an absent key skip parsing and keep the empty list.
    if (itemsString != "[]" && itemsString != null) {
        val type = object : TypeToken<java.util.ArrayList<String>>() {}.type
        try {
            // A parse failure is caught and logged, so the list stays empty and the flag comes out
            // as "".
            itemList = gson.fromJson(itemsString, type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Example: a stored ["read","write"] gives "read"; ["write"] gives "".
    val item = if (itemList.contains("read")) "read" else ""

    val categoryString = item_sharedPreferences.getString("category", null)
    var categoryList: ArrayList<String> = ArrayList()

    if (categoryString != "[]" && categoryString != null) {
        val type = object : TypeToken<ArrayList<String>>() {}.type
        try {
            categoryList = gson.fromJson(categoryString, type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    val category = if (categoryList.contains("read")) "read" else ""

    val taxString = item_sharedPreferences.getString("tax", null)
    var taxList: ArrayList<String> = ArrayList()

    if (taxString != "[]" && taxString != null) {
        val type = object : TypeToken<ArrayList<String>>() {}.type
        try {
            taxList = gson.fromJson(taxString, type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    val tax = if (taxList.contains("read")) "read" else ""

    // Purchase rights are stored apart from the "item" file, under "purchase_order".
    val purchase_sharedPreferences = mContext.getSharedPreferences("purchase", Context.MODE_PRIVATE)
    val purchaseString = purchase_sharedPreferences.getString("purchase_order", null)
    var purchaseList: ArrayList<String> = ArrayList()

    if (purchaseString != "[]" && purchaseString != null) {
        val type = object : TypeToken<ArrayList<String>>() {}.type
        try {
            purchaseList = gson.fromJson(purchaseString, type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    val purchase = if (purchaseList.contains("read")) "read" else ""

    val settings_sharedPreferences = mContext.getSharedPreferences("account", Context.MODE_PRIVATE)
    val settingsString = settings_sharedPreferences.getString("settings", null)
    var settingsList: ArrayList<String> = ArrayList()

    if (settingsString != "[]" && settingsString != null) {
        val type = object : TypeToken<ArrayList<String>>() {}.type
        try {
            settingsList = gson.fromJson(settingsString, type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Unlike the other four lists, this one is checked for the value "settings" rather than
    // "read".
    val settings = if (settingsList.contains("settings")) "settings" else ""

    // Arguments follow PreferenceInterface.pref in this order: item, category, tax, purchase,
    // settings.
    callback.pref(item, category, tax, purchase, settings)
}
