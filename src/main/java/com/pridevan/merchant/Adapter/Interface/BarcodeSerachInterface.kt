/*
 * Callback handing its implementer a clicked code of any type, possibly null.
 */
package com.pridevan.merchant.Adapter.Interface

interface BarcodeSerachInterface {
    fun clicked( code : Any?)
}
