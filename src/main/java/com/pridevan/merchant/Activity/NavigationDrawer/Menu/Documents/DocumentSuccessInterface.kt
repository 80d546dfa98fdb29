package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents

/**
 * To make things refresh acting on success
 */


interface DocumentSuccessInterface {

    /**
     * Carries no data; the listener reloads its own state when called.
     */
    fun success()

}
