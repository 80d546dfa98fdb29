/*
 * Callback that receives the picked date as an already formatted string.
 */
package com.pridevan.merchant.Activity

interface DateInterface {
    fun date(date: String)
}
