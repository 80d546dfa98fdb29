/*
 * Callback that receives the text a user submits in the name dialog.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.settings

interface NameDialogInterface {
    fun name(value: String)
}
