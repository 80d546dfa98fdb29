/*
 * Static helpers shared across the app. They read and write small values in SharedPreferences:
 * location id, currency code, employee id and the store time zone. They also convert date strings
 * between patterns and time zones, format prices, convert sizes between millimetres and dots, and
 * take tax back out of a tax-inclusive price. Time-zone helpers read the "timezone" entry of the
 * "location" preferences. An empty or unknown ID makes TimeZone.getTimeZone fall back to GMT. Most
 * date helpers print a parse failure and then still call format.
 */
package com.pridevan.merchant.Utilities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import com.pridevan.merchant.R
import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class SupportUtils {

    companion object {
        fun locationId(context: Context): Int {
            val pref = context.getSharedPreferences("loc", Activity.MODE_PRIVATE)
            // Returns 0 when no location id has been saved.
            return pref.getInt("locationId", 0)
        }

        fun setLocationId(context: Context, locationId: Int) {
            val pref = context.getSharedPreferences("loc", Activity.MODE_PRIVATE)
            val e = pref.edit()
            e.putInt("locationId", locationId)
            e.apply()
        }

        @SuppressLint("SimpleDateFormat")
        fun getCurrencyCode(context: Context): String {
            val pref = context.getSharedPreferences("currency", Activity.MODE_PRIVATE)
            // Returns an empty string when no currency code has been saved.
            return pref.getString("currencyCode", "")!!
        }

        @SuppressLint("SimpleDateFormat")
        fun decimalPrice(currency: String, value: Double?): String {
            // The pattern gives digit grouping and exactly two decimals. For example, ("USD",
            // 1234.5) gives "USD 1,234.50". The default locale's symbols apply, so separators can
            // differ by device.
            return "$currency ${DecimalFormat("###,###,##0.00").format(
                value
            )}"
        }

        @SuppressLint("SimpleDateFormat")
        fun formatDatePicker(dayOfMonth: Int, monthOfYear: Int, year: Int): String {
            // Only year, month and day are set, so the current time of day is kept. The month is
            // zero-based, so 0 means January.
            val setDate = Calendar.getInstance()
            setDate.set(year, monthOfYear, dayOfMonth)
            val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            return dateFormatter.format(setDate.time)
        }

        @SuppressLint("SimpleDateFormat")
        fun formatDatePicker(
            context: Context,
            hourOfDay: Int,
            minute: Int,
            dayOfMonth: Int,
            monthOfYear: Int,
            year: Int
        ): String {
            // The picked fields are read as wall-clock time in the stored zone, then written out
            // in UTC. For example, with a UTC+5:30 zone, picking 10:00 returns 04:30.
            val setDate = Calendar.getInstance()
            val pref = context.getSharedPreferences("location", Activity.MODE_PRIVATE)
            val timeZone: String = pref.getString("timezone", "")!!
            setDate.timeZone = TimeZone.getTimeZone(timeZone)
            setDate.set(year, monthOfYear, dayOfMonth, hourOfDay, minute, 0)
            val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            dateFormatter.timeZone = TimeZone.getTimeZone("UTC")
            return dateFormatter.format(setDate.time)
        }

        @SuppressLint("SimpleDateFormat")
        fun formatLocalDatePicker(
            context: Context,
            hourOfDay: Int,
            minute: Int,
            dayOfMonth: Int,
            monthOfYear: Int,
            year: Int
        ): String {
            // The body matches the formatDatePicker overload above, so the result is also in UTC,
            // not local time.
            val setDate = Calendar.getInstance()
            val pref = context.getSharedPreferences("location", Activity.MODE_PRIVATE)
            val timeZone: String = pref.getString("timezone", "")!!
            setDate.timeZone = TimeZone.getTimeZone(timeZone)
            setDate.set(year, monthOfYear, dayOfMonth, hourOfDay, minute, 0)
            val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            dateFormatter.timeZone = TimeZone.getTimeZone("UTC")
            return dateFormatter.format(setDate.time)
        }

        @SuppressLint("SimpleDateFormat")
        fun dateToStringDue(str: String): String {
            // The input pattern matches Date.toString() output. The result is formatted in the
            // device's default time zone.
            val iFormat = SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", Locale.ENGLISH)
            val oFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
            var date: Date? = null
            try {
                date = iFormat.parse(str)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return oFormat.format(date)
        }

        @SuppressLint("SimpleDateFormat")
        fun dateToString(str: String): String {
            val iFormat = SimpleDateFormat("EEE MMM dd HH:mm:ss zzzz yyyy", Locale.ENGLISH)
            val oFormat = SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH)
            var date: Date? = null
            try {
                date = iFormat.parse(str)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return oFormat.format(date)
        }

        @SuppressLint("SimpleDateFormat")
        fun calDateToString(
            str: String,
            srcFormat: String = "yyyy-MM-dd",
            destFormat: String = "MMM dd, yyyy"
        ): String {
            // With the defaults, a "yyyy-MM-dd" string becomes an English "MMM dd, yyyy" string.
            val iFormat = SimpleDateFormat(srcFormat, Locale.ENGLISH)
            val oFormat = SimpleDateFormat(destFormat, Locale.ENGLISH)
            var date: Date? = null
            try {
                date = iFormat.parse(str)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return oFormat.format(date)
        }

        /** Update time from UTC to Local **/
        @SuppressLint("SimpleDateFormat")
        fun formatCompleteLocalTime(
            context: Context,
            value: String,
            srcFormat: String = "yyyy-MM-dd HH:mm:ss",
            destFormat: String = "yyyy-MM-dd HH:mm:ss"
        ): String {
            // The input is read as UTC. An unparseable value makes parse throw, and nothing here
            // catches it.
            val sfd = SimpleDateFormat(srcFormat, Locale.US)
            sfd.timeZone = TimeZone.getTimeZone("UTC")
            val date: Date = sfd.parse(value)!!
            // The Calendar round trip keeps the same instant. Only dfd's zone decides the local
            // wall-clock output.
            val inputCal = Calendar.getInstance()
            inputCal.timeZone = TimeZone.getTimeZone("UTC")
            inputCal.time = date

            val dfd = SimpleDateFormat(destFormat, Locale.US)
            val pref = context.getSharedPreferences("location", Activity.MODE_PRIVATE)
            val timeZone: String = pref.getString("timezone", "")!!
            dfd.timeZone = TimeZone.getTimeZone(timeZone)

            return dfd.format(inputCal.time)

        }

        /** Convert time from one time zone to another **/
        @SuppressLint("SimpleDateFormat")
        fun formatCompleteTime(
            value: String,
            fromTimeZone: String = "UTC",
            toTimeZone: String = "UTC",
            srcFormat: String = "yyyy-MM-dd HH:mm:ss",
            destFormat: String = "yyyy-MM-dd HH:mm:ss"
        ): String {
            // For example, "… 12:00:00" converted from "UTC" to "Asia/Kolkata" gives "… 17:30:00".
            // With both zones left at their defaults, only the pattern changes.
            val sfd = SimpleDateFormat(srcFormat, Locale.US)
            sfd.timeZone = TimeZone.getTimeZone(fromTimeZone)
            val date: Date = sfd.parse(value)!!
            val inputCal = Calendar.getInstance()
            inputCal.time = date

            val dfd = SimpleDateFormat(destFormat, Locale.US)
            dfd.timeZone = TimeZone.getTimeZone(toTimeZone)

            return dfd.format(inputCal.time)

        }


        @SuppressLint("SimpleDateFormat")
        fun dateFormatNoTime(str: String): String {
            // The parsed date is midnight in the device zone, so the output always ends in
            // 00:00:00.
            val iFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            val oFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            var date: Date? = null
            try {
                date = iFormat.parse(str)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return oFormat.format(date)
        }

        @SuppressLint("SimpleDateFormat")
        fun stringToCalDate(str: String): String {
            val iFormat = SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH)
            // No locale is given, so the default locale's digits are used.
            val oFormat = SimpleDateFormat("yyyy-MM-dd")
            var date: Date? = null
            try {
                date = iFormat.parse(str)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return oFormat.format(date)
        }

        @SuppressLint("SimpleDateFormat")
        fun dateFormat(str: String, timeZone: String = "UTC"): String {
            // Input is parsed in the device zone but output uses the target zone, so the day can
            // shift. For example, on a UTC+5:30 device, a value at 02:00 is the previous day in
            // UTC.
            val iFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            val oFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            oFormat.timeZone = TimeZone.getTimeZone(timeZone)
            var date: Date? = null
            try {
                date = iFormat.parse(str)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return oFormat.format(date)
        }

        @SuppressLint("SimpleDateFormat")
        fun stringToDate(value: String, ipFormat: String = "yyyy-MM-dd HH:mm:ss"): Date {
            val iFormat = SimpleDateFormat(ipFormat, Locale.US)

            // Parses in the device's default time zone. A bad value throws ParseException.
            return iFormat.parse(value)!!
        }

        @SuppressLint("SimpleDateFormat")
        fun castCalendar(calendar: Calendar, targetTimeZone: String = "UTC"): Calendar {
            calendar.timeZone = TimeZone.getTimeZone("UTC")
            calendar.timeZone = TimeZone.getTimeZone(targetTimeZone)
            // The fields are read from calendar as seen in the target zone, then copied into a new
            // Calendar in the device zone, which shifts the instant. For example, an instant of
            // 12:00 UTC with target "Asia/Kolkata" yields a device-zone Calendar reading 17:30.
            // Seconds and milliseconds keep the current time. Reading the fields also changes the
            // zone of the passed calendar.
            val newDate = Calendar.getInstance()
            newDate.set(
                calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH],
                calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE]
            )
            return newDate
        }

        @SuppressLint("SimpleDateFormat")
        fun userAgent(context: Context): String {
            val appName = context.resources.getString(R.string.app_name)
            val appContext = context.applicationContext
            // Produces "appName/2.3(packageName;build:46;" followed by the system http.agent
            // property and ")". The literals are fixed here, not read from package info.
            return appName + "/" + 2.3 + "(" + appContext.packageName + ";" + "build:" + 46 + ";" + System.getProperty(
                "http.agent"
            ) + ")"
        }

        fun mmToDotCalculator(mm: Double): Int {
            var dotValue = 0
            // Zero or negative input gives 0. For example, 10 mm gives round(28.45) = 28.
            if (mm > 0) {
                dotValue = Math.round(mm * 2.84527559055116).toInt()
            }
            return dotValue
        }

        fun milToDotCalculator(size: Int): Int {
            var dotValue = 0
            // For example, 100 gives round(2.54) = 3. Any size below 20 rounds to 0.
            if (size > 0) {
                dotValue = Math.round(size * 0.0254).toInt()
            }
            return dotValue
        }

        fun dotToMmCalculator(dot: Int): String {
            // A non-positive input returns "1", not a converted value. A positive input returns
            // the unrounded quotient, so 28 gives about "9.84…".
            var mmValue = "1"
            if (dot > 0) {
                mmValue = (dot / 2.84527559055116).toString()
            }
            return mmValue
        }

        fun dotToMmCalculator(dot: String): Double {
            var mmValue = 1.0
            if (dot.isNotEmpty() && dot.toDouble() > 0) {
                mmValue = dot.toDouble() / 2.84527559055116
            }
            return mmValue
        }

        fun numberFormat(amount: String): Double {
            // The US locale treats commas as grouping, so "1,234.50" gives 1234.5. Trailing
            // non-numeric text is ignored. Text with no leading number throws ParseException.
            return NumberFormat.getNumberInstance(Locale.US).parse(amount).toDouble()
        }

        fun getEmployeeId(context: Context): Long {
            val pref = context.getSharedPreferences("profile", Activity.MODE_PRIVATE)
            // Returns 0 when no employee id has been saved.
            return pref.getLong("employeeId", 0)
        }

        fun calculateTax(price: Double, totaltax: Double): Double {
            // Extracts the tax contained in a tax-inclusive price, with totaltax as a percentage.
            // For example, a price of 110 at 10% gives 1100 / 110 = 10.
            return (price * totaltax) / (100 + totaltax)
        }
    }
}
