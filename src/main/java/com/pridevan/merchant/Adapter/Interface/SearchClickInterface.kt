/*
 * Callback passing a clicked result's id, of any type, and its non-null name.
 */
package com.pridevan.merchant.Adapter.Interface

interface SearchClickInterface {
    fun clicked( id : Any?,name: String)
}
