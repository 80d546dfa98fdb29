// A small working replacement of the third-party library BetterSpinner, written for this app:
// only the members it calls. A text field that cannot be typed into; a tap drops down its
// adapter's items, and the pick fills the field and goes to the item-click listener.
package com.weiwangcn.betterspinner.library

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.AutoCompleteTextView

class BetterSpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AutoCompleteTextView(context, attrs) {

    init {
        // No key listener: the keyboard never opens and the text changes only by a pick or setText.
        keyListener = null
    }

    /**
     * Never filter by the current text, so the drop-down always lists every item of the adapter.
     */
    override fun enoughToFilter(): Boolean = false

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && isEnabled) performClick()
        return true
    }

    override fun performClick(): Boolean {
        super.performClick()
        if (isEnabled && adapter != null) {
            requestFocus()
            showDropDown()
        }
        return true
    }
}
