/*
 * Callback that hands a resulting link string back to its caller.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents

interface FileUrlInterface {
    fun responseUrl(link: String)
}
