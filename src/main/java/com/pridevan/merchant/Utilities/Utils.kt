package com.pridevan.merchant.Utilities

import android.content.Context
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Currency
import java.util.Locale
import java.util.TimeZone

/**
 * Date and money helpers for the report and purchase order screens.
 *
 * Dates travel to and from the server as UTC "yyyy-MM-dd HH:mm:ss" and are shown in the location
 * timezone stored at login (preferences "location", key "timezone"; an empty or unknown zone
 * shows GMT). The default ranges take no Context, so their days are the device's days. Money is
 * shown with the merchant's currency code passed in by the caller.
 */
object Utils {

    private const val SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss"

    /** Start of today, e.g. 2024-03-05 00:00:00 local at UTC+5:30 gives "2024-03-04 18:30:00". */
    fun startDay(): String = toUtc(dayStart(0))

    /** End of today (23:59:59), as UTC. */
    fun endDay(): String = toUtc(dayEnd())

    /** Start of the sixth day before today, so startDate()..endDate() covers the last seven days. */
    fun startDate(): String = toUtc(dayStart(-6))

    /** End of today, the close of the seven-day range. */
    fun endDate(): String = toUtc(dayEnd())

    /**
     * A picked "yyyy-MM-dd HH:mm:ss" device-time value moved to 00:00:00 of its day and returned
     * as UTC.
     */
    fun startDay(date: String): String {
        val calendar = Calendar.getInstance()
        calendar.time = SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(date)!!
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        return toUtc(calendar)
    }

    /** UTC "yyyy-MM-dd HH:mm:ss" → the same instant in the location timezone, same pattern. */
    fun formatCompleteLocalTime(context: Context, value: String): String =
        SupportUtils.formatCompleteLocalTime(context, value)

    /** UTC "yyyy-MM-dd HH:mm:ss" → its day in the location timezone as "MMM,dd yyyy". */
    fun formatLocalTime(context: Context, value: String): String =
        SupportUtils.formatCompleteLocalTime(context, value, destFormat = "MMM,dd yyyy")

    /** "yyyy-MM-dd HH:mm:ss" → "dd MMM yyyy, hh:mm a", with no zone change. */
    fun formatTime(value: String): String = reformat(value, "dd MMM yyyy, hh:mm a")

    /** "yyyy-MM-dd HH:mm:ss" → the date alone, "dd MMM yyyy". */
    fun formatTimeNew(value: String): String = reformat(value, "dd MMM yyyy")

    /** Currency code and amount, e.g. "USD" and 1234.5 give "USD 1,234.50". */
    fun formatCurrenyWithPrice(code: String, currency: Double): String =
        SupportUtils.decimalPrice(code, currency)

    /** Currency symbol and amount, e.g. "USD" and 1234.5 give "$1,234.50". */
    fun formatAmount(code: String, amount: Double): String =
        getCurrencySymbol(code) + DecimalFormat("###,###,##0.00").format(amount)

    /** Two decimals without grouping, so the text parses back: 1234.5 gives "1234.50". */
    fun formatDecimal(value: Double): String = String.format(Locale.US, "%.2f", value)

    /** A price for an input field; no price gives an empty field. */
    fun priceWithDecimal(value: Double?): String = if (value == null) "" else formatDecimal(value)

    /** "USD" gives "$"; a missing or unknown code is returned as it is ("" for null). */
    fun getCurrencySymbol(code: String?): String {
        return try {
            Currency.getInstance(code).getSymbol(Locale.getDefault())
        } catch (e: Exception) {
            code ?: ""
        }
    }

    /** Tax added on top of a price: 100 at 18 percent gives 18. */
    fun findAdditiveTax(price: Float, rate: Float): Double = price.toDouble() * rate / 100

    /** Tax contained in a tax-inclusive price: 118 at 18 percent gives 18. */
    fun findInclusiveTax(price: Float, rate: Float): Double = price.toDouble() * rate / (100 + rate)

    private fun dayStart(offsetDays: Int): Calendar {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_MONTH, offsetDays)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        return calendar
    }

    private fun dayEnd(): Calendar {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        return calendar
    }

    private fun toUtc(calendar: Calendar): String {
        val format = SimpleDateFormat(SERVER_FORMAT, Locale.US)
        format.timeZone = TimeZone.getTimeZone("UTC")
        return format.format(calendar.time)
    }

    private fun reformat(value: String, pattern: String): String {
        val date = SimpleDateFormat(SERVER_FORMAT, Locale.US).parse(value)!!
        return SimpleDateFormat(pattern, Locale.US).format(date)
    }
}
