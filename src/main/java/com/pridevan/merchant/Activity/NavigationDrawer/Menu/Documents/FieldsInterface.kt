package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents

import com.pridevan.merchant.Endpoint.DocumentsModel.GetFieldResponse

/**
 * to return the selected document folder field
 */


interface FieldsInterface {

    /**
     * Passes the whole chosen field record rather than only its id.
     */
    fun selected(data: GetFieldResponse.Data.DocumentFolderField)

}
