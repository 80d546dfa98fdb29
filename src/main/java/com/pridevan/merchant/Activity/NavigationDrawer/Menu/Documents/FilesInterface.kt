/*
 * Callbacks for file rows: select, download or delete, each given id, link and path.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents

interface FilesInterface {
    fun selected(id:Int,slink:String,sPath:String,mime:String)
    fun download(id:Int,slink:String,sPath:String)
    fun deleteFile(id:Int,slink:String,sPath:String)
}
