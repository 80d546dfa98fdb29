/*
 * Callback with a single success() hook and no result data.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents

interface DeleteSuccessInterface {
    fun success()
}
