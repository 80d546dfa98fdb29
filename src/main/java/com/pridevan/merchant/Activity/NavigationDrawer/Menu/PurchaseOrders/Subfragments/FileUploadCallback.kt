/*
 * Three upload outcomes: a URL string on success, a thrown error, or a response text.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments

interface FileUploadCallback {
    fun fileUploadSuccess(url : String)
    fun fileUploadError(error : Throwable)
    fun fileUploadFailure(response : String)
}
