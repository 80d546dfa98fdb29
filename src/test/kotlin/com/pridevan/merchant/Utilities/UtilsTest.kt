/*
 * Checks Utils against worked numbers. Tax sums are checked with the screens' two-decimal
 * rounding, money and field text under a fixed US locale, and an AES round trip.
 * UtilsLocalTimeTest fixes the device zone to Asia/Kolkata, which stays at UTC+5:30 all year. That
 * pins the UTC text of the default ranges and lets the test check the location-timezone display.
 */
package com.pridevan.merchant.Utilities

import android.content.Context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** Tax sums and money text, as the purchase order and report screens use them. */
class UtilsTest {

    /**
     * Locale.setDefault changes the whole JVM, so the prior default is kept here and put back
     * after each test.
     */
    private val locale = Locale.getDefault()

    @Before
    fun usLocale() = Locale.setDefault(Locale.US)

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    /** The screens round each tax with Math.round(tax * 100.0) / 100.0. */
    private fun rounded(tax: Double) = Math.round(tax * 100.0) / 100.0

    @Test
    fun `additive tax is added on top and inclusive tax is taken out of the price`() {
        assertEquals(18.0, Utils.findAdditiveTax(100f, 18f), 1e-9)
        assertEquals(18.0, Utils.findInclusiveTax(118f, 18f), 1e-9)
        // 12% inside 100 is 100 * 12 / 112, not 12
        assertEquals(10.71, rounded(Utils.findInclusiveTax(100f, 12f)), 0.0)
        // 19.99 * 5 / 100 = 0.9995, and the rounding takes it to 1.0.
        assertEquals(1.0, rounded(Utils.findAdditiveTax(19.99f, 5f)), 0.0)
        assertEquals(0.0, Utils.findAdditiveTax(250f, 0f), 0.0)
        assertEquals(0.0, Utils.findInclusiveTax(250f, 0f), 0.0)
    }

    @Test
    fun `money shows the currency code or symbol with grouped two-decimal amounts`() {
        // Grouping runs every three digits, so 1234567.5 gives 1,234,567.50. A negative amount
        // keeps its sign after the code.
        assertEquals("INR 1,234,567.50", Utils.formatCurrenyWithPrice("INR", 1234567.5))
        assertEquals("INR -20.00", Utils.formatCurrenyWithPrice("INR", -20.0))
        assertEquals("$1,234.50", Utils.formatAmount("USD", 1234.5))
        // no stored currency: no symbol rather than a crash
        assertEquals("0.00", Utils.formatAmount("", 0.0))
        assertEquals("XYZ", Utils.getCurrencySymbol("XYZ"))
        assertEquals("", Utils.getCurrencySymbol(null))
    }

    @Test
    fun `numbers for fields keep two decimals without grouping so they parse back`() {
        assertEquals("1234.50", Utils.formatDecimal(1234.5))
        assertEquals(1234.5, Utils.formatDecimal(1234.5).toDouble(), 0.0)
        // A third is cut to two decimals, not shown in full.
        assertEquals("0.33", Utils.formatDecimal(1.0 / 3))
        assertEquals("12.00", Utils.priceWithDecimal(12.0))
        assertEquals("", Utils.priceWithDecimal(null))
    }

    @Test
    fun `text encrypted with a key and the iv of a payload decrypts back`() {
        val b64 = org.apache.commons.codec.binary.Base64()
        // The key is sixteen bytes, Base64 encoded.
        val aes = AESUtils(b64.encodeToString(ByteArray(16) { it.toByte() }))
        // init reads the IV from a Base64 JSON payload. Here the IV is sixteen bytes.
        aes.init(b64.encodeToString("""{"iv":"${b64.encodeToString(ByteArray(16) { 7 })}","value":""}""".toByteArray()))
        // The only check is that decrypt undoes encrypt under the same key and IV.
        assertEquals("merchant 42", aes.decrypt(aes.encrypt("merchant 42")))
    }
}

/** Dates: UTC on the wire, the stored location timezone on screen, the device's day for ranges. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class UtilsLocalTimeTest {

    /**
     * Robolectric's application gives real SharedPreferences for the stored location timezone.
     */
    private val context: Context = RuntimeEnvironment.getApplication()
    private val deviceZone = TimeZone.getDefault()
    private val utc = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    @Before
    fun deviceInKolkata() = TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))

    @After
    fun restoreZone() = TimeZone.setDefault(deviceZone)

    /**
     * commit() writes at once, so Utils reads the zone in the very next line.
     */
    private fun storeTimezone(zone: String) =
        context.getSharedPreferences("location", Context.MODE_PRIVATE).edit().putString("timezone", zone).commit()

    @Test
    fun `server times show in the stored location timezone`() {
        storeTimezone("America/New_York")
        // New York is still on UTC-5 on 4 March 2024, so 18:30 UTC shows as 13:30.
        assertEquals("2024-03-04 13:30:00", Utils.formatCompleteLocalTime(context, "2024-03-04 18:30:00"))
        // the sales trend day is the location's day: 03:00 UTC is still the previous evening there
        assertEquals("Mar,03 2024", Utils.formatLocalTime(context, "2024-03-04 03:00:00"))
        assertEquals("Mar,04 2024", Utils.formatLocalTime(context, "2024-03-04 06:00:00"))
        // nothing stored yet: shown as GMT
        storeTimezone("")
        assertEquals("2024-03-04 18:30:00", Utils.formatCompleteLocalTime(context, "2024-03-04 18:30:00"))
    }

    @Test
    fun `default ranges are whole device days sent as UTC`() {
        val dayStart = utc.parse(Utils.startDay())!!.time
        // 86_399_000 ms is 23:59:59 after midnight, so the end of the range is the last second of
        // the same device day.
        assertEquals(dayStart + 86_399_000, utc.parse(Utils.endDay())!!.time)
        assertEquals(Utils.endDay(), Utils.endDate())
        // startDate is six whole days before today's start, giving seven days including today.
        assertEquals(dayStart - 6 * 86_400_000L, utc.parse(Utils.startDate())!!.time)
        // midnight in Kolkata (UTC+5:30) is 18:30 the day before in UTC
        assertEquals("18:30:00", Utils.startDay().substringAfter(' '))
        // The picked time is read as Kolkata time. Its day starts at 2024-03-05 00:00 IST, which
        // is 2024-03-04 18:30 UTC.
        assertEquals("2024-03-04 18:30:00", Utils.startDay("2024-03-05 14:22:10"))
    }

    @Test
    fun `picked and stored dates read as day month year`() {
        // hh with a gives 14:05 as 02:05 PM. The text is reformatted only, with no shift from the
        // Kolkata device zone.
        assertEquals("05 Mar 2024, 02:05 PM", Utils.formatTime("2024-03-05 14:05:00"))
        assertEquals("05 Mar 2024", Utils.formatTimeNew("2024-03-05 14:05:00"))
    }
}
