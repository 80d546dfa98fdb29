package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents

/**
 * No-argument callbacks; success() passes no result data along, failed() runs when the server
 * rejects the folder.
 */
interface CreateFolderSuccess {
    fun success()
    fun failed()
}
