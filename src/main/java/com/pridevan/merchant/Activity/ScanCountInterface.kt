/*
 * Contract for reporting a single integer scan status to a listener.
 */
package com.pridevan.merchant.Activity

interface ScanCountInterface {
    fun count(status : Int)
}
