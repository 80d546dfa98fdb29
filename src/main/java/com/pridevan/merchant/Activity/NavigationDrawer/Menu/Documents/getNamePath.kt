/*
 * Callback that receives a file's name and its path.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents

interface getNamePath {
    fun getFile(name:String, path: String)
}
