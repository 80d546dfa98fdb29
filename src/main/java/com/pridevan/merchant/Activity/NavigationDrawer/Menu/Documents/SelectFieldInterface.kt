/*
 * Callback that receives the position of a selected field.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents

interface SelectFieldInterface {
    fun selected(position: Int)
}
