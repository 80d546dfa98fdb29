/*
 * Checked and unchecked callbacks that identify the item by a non-null string id.
 */
package com.pridevan.merchant.Adapter.Interface

interface  CheckDiscountInterface{
    fun checked( id: String)
    fun unchecked( id: String)
}
