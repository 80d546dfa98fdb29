/*
 * Permission checks read from SharedPreferences: isAllowed parses a Gson JSON list of
 * purchase-order names, and hasAppPermission tests one stored string.
 */
package com.pridevan.merchant.Utilities

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Locale

object AclUtils {

    fun isAllowed(context: Context, acl: PurchaseOrderACL): Boolean {
        val sharedPreferences = context.getSharedPreferences("purchase", 0)
        var list = ArrayList<String>()
        val gson = Gson()
        val json = sharedPreferences.getString("purchase_order","").toString()
        // With nothing stored, or JSON that fails to parse, the list stays empty and the result is
        // false.
        if(json.length>0) {
            try {
                list = gson.fromJson<ArrayList<String>>(
                    json,
                    object : TypeToken<ArrayList<String?>?>() {}.type
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The ACL's string form is lowercased and underscores become hyphens, so a value printing
        // as VIEW_ALL matches "view-all".
        return list.contains(acl.toString().lowercase(Locale.getDefault()).replace("_", "-"))
    }

    fun hasAppPermission(context: Context,key:String,permission:String): Boolean {
        try{
            // The preference file name and the key inside it are both the key argument.
            var pref = context.getSharedPreferences(key, 0)
            val perm=pref.getString(key,"").toString()

            // This is a substring match, so the permission also counts if it appears inside a
            // longer stored name.
            return perm.contains(permission)
        }
        catch (e:java.lang.Exception){
            e.printStackTrace()
            return false
        }
    }
}
