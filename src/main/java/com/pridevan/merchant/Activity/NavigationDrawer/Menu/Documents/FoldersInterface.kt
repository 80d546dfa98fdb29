/*
 * Callback invoked with a folder's id and name when it is chosen.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents

interface FoldersInterface {
    fun selected(id: Int, name: String)
}
