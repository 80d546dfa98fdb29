/*
 * Callback passing a clicked category's id, of any type, and its nullable name.
 */
package com.pridevan.merchant.Adapter.Interface

interface CategoryClickInterface {
    fun clicked( id : Any?,name: String?)
}
