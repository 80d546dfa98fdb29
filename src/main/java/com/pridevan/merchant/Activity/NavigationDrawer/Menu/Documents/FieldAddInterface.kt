package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents

/**
 * To make things refresh acting on added success
 */

interface FieldAddInterface {

    /**
     * Signals a field was added; it carries no details of the field.
     */
    fun success()

}
