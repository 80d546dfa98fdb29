/*
 * Rounding helpers: scale by 10^decimals, round to the nearest integer with ties to even, and
 * scale back, so 1.2345.round() gives 1.23.
 */
package com.pridevan.merchant.Utilities

fun Float.round(decimals: Int = 2): Float {
    var multiplier: Double = 1.0
    repeat(decimals) { multiplier *= 10 }
    return (kotlin.math.round(this * multiplier) / multiplier).toFloat()
}

fun Double.round(decimals: Int = 2): Double {
    var multiplier: Double = 1.0
    repeat(decimals) { multiplier *= 10 }
    return (kotlin.math.round(this * multiplier) / multiplier).toDouble()
}
