/*
 * Sets a ListView's layout height to the measured heights of all its rows plus dividers, and does
 * nothing when no adapter is set.
 */
package com.pridevan.merchant.Adapter

import android.widget.ListView

class Helper {

    fun getListViewSize(myListView: ListView) {
        val myListAdapter = myListView.adapter
        if (myListAdapter == null) {
            return
        }
        // sum the measured height of every row
        var totalHeight = 0
        for (index in 0 until myListAdapter.count) {
            val listItem = myListAdapter.getView(index, null, myListView)
            // Zero specs mean unspecified, which lets each row take its natural height.
            listItem.measure(0, 0)
            totalHeight += listItem.measuredHeight
        }
        // apply the total height, including the dividers
        val params = myListView.layoutParams
        // For example, three rows of 50 px with 2 px dividers give 150 + 2*2 = 154.
        params.height = totalHeight + myListView.dividerHeight * (myListAdapter.count - 1)
        myListView.layoutParams = params
    }
}
