/*
 * Callback that receives the whole number a user submits in the size dialog.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.settings

interface SizeDialogInterface {
    fun size(value: Int)
}
