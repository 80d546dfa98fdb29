/*
 * Shows a date picker dialog that opens on today's date and passes the chosen date to a
 * DateInterface callback. SupportUtils formats the date before it is passed on.
 */
package com.pridevan.merchant.Activity

import android.app.DatePickerDialog
import android.content.Context
import android.widget.DatePicker

import com.pridevan.merchant.Utilities.SupportUtils

import java.util.Calendar

class DatePickerModal(context: Context) {
    var mContext = context


    /**
     * Returns as soon as the dialog is shown, and the callback runs only when the user confirms a
     * date.
     */
    fun pick(callback: DateInterface) {

        // Get Current Date
        val c = Calendar.getInstance()
        val mYear = c.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects.
        val mMonth = c.get(Calendar.MONTH)
        val mDay = c.get(Calendar.DAY_OF_MONTH)


        val datePickerDialog = DatePickerDialog(
            mContext,
            object : DatePickerDialog.OnDateSetListener {

                override fun onDateSet(
                    view: DatePicker, year: Int,
                    monthOfYear: Int, dayOfMonth: Int
                ) {

                    // Passes day, zero-based month and year in that order, and leaves the
                    // conversion to formatDatePicker.
                    var date = SupportUtils.formatDatePicker(dayOfMonth,monthOfYear,year)
                    callback.date(date)
                }
            }, mYear, mMonth, mDay
        )
        datePickerDialog.show()
    }
}
