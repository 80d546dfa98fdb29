package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents

/**
 * To make things refresh acting on field created success
 */


interface FieldCreatedInterface {

    /**
     * Signals a field was created; the listener must refetch any field details.
     */
    fun success()

}
