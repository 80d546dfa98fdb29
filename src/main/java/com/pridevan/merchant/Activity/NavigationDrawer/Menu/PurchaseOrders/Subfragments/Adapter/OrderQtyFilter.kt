package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.Adapter

import android.text.InputFilter
import android.text.Spanned

import com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Subfragments.Dialogs.ProceedToPayCallback

/**
 * Accepts a quantity only while it stays within [start]..[end] and has at most two decimal places.
 */
class OrderQtyFilter(
    private val start: Double,
    private val end: Double,
    private val mProceedToPayCallback: ProceedToPayCallback
) : InputFilter {

    /**
     * Returning null keeps the edit as typed, while returning "" drops it.
     */
    override fun filter(
        source: CharSequence?,
        sourceStart: Int,
        sourceEnd: Int,
        dest: Spanned?,
        destStart: Int,
        destEnd: Int
    ): CharSequence? {
        var charDot : CharSequence? = null
        if (dest != null)
            // charDot is the existing text that this edit replaces, which is empty for a pure
            // insertion.
            charDot = dest.toString()?.subSequence(destStart, destEnd)
        // The decimal point cannot be removed on its own.
        if(charDot == ".") {
            return "."
        }

        val newVal = dest!!.replaceRange(destStart, destEnd, source.toString())
        // Counts the dot plus the digits after it: "12.34" gives 3, "12.345" gives 4 and "12" gives 0.
        val length = newVal.substring(newVal.indexOf(".").takeIf { it >= 0 } ?: newVal.length, newVal.length).length

        // Reject more than two digits after the decimal point.
        if (length > 3) {
            return ""
        }

        // Text that does not parse counts as 0.0.
        val input = newVal.toString().toDoubleOrNull() ?: 0.0
        // Both bounds are inclusive.
        if (!(input < start) && !(input > end)) {
            // The item id is passed as 0, so callers that need it supply their own in the
            // callback.
            mProceedToPayCallback.editQty(0, input)
            return null
        }
        return ""
    }

}
