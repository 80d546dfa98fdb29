/*
 * Callback receiving an integer id when a checkbox is checked or unchecked.
 */
package com.pridevan.merchant.Adapter.Interface

interface CheckBoxInterface {
    fun checked(id: Int)
    fun unchecked(id: Int)
}
