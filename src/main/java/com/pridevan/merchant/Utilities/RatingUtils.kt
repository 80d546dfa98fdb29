/*
 * Tracks in the "ratingPreference" SharedPreferences whether a rating prompt was marked shown on
 * the current day. updateRating sets the flag, and isRatingShown checks it against a stored date.
 * Dates are saved as currentTime strings and compared only by their yyMMdd day through formatTime.
 * When the day differs, the flag is reset and today's time is stored, so the flag lasts at most
 * until the day changes. clear removes both the flag and the date.
 */
package com.pridevan.merchant.Utilities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

class RatingUtils {
    companion object {
        val preferencesName = "ratingPreference"
        val preferencesDate = "date"
        fun updateRating(context: Context){
            val pref = context.getSharedPreferences(preferencesName, Activity.MODE_PRIVATE)
            val e = pref.edit()
            e.putBoolean("ratingShown", true)
            e.apply()
        }

        /**
         * Returns the stored "ratingShown" flag only when the saved date is the same day as now,
         * else false. On another day the current time is saved with the flag cleared. If no date
         * is saved or it cannot be parsed, the current time is saved and false is returned.
         */
        fun isRatingShown(context: Context) : Boolean {
            // The same timestamp is used for the day comparison and is saved whenever a new date
            // has to be stored.
            val current = currentTime()
            val currentDate = formatTime(current)
            var shown = false
            val pref = context.getSharedPreferences(preferencesName, Activity.MODE_PRIVATE)
            val e = pref.edit()

            // A missing or empty date counts as a first check: today's time is stored and false is
            // returned.
            if(pref.contains(preferencesDate) && pref.getString(preferencesDate,"")!!.isNotEmpty()) {
                val pData = pref.getString(preferencesDate,"")
                try{
                    // Only the day part is compared, so any time earlier on the same day matches.
                    val rDate = formatTime(pData!!)
                    shown = if(currentDate == rDate){
                        print("matched")
                        pref.getBoolean("ratingShown",false)
                    }else{
                        print("mis match")
                        // On a new day, the flag is cleared and today's time is stored in one
                        // edit. The prompt therefore counts as not shown until updateRating runs
                        // again.
                        e.putString(preferencesDate, current).putBoolean("ratingShown", false).apply()
                        false
                    }
                    // Because this return sits inside the try, the code after the catch runs only
                    // when the stored date fails to parse. That code replaces the stored date with
                    // the current time and returns false.
                    return shown
                }catch (e:Exception){
                    e.printStackTrace()
                }
                e.putString(preferencesDate, current)
                e.apply()
                return shown
            }else{
                e.putString(preferencesDate, current)
                e.apply()
                return shown
            }
        }

        fun clear(context: Context){
            val pref = context.getSharedPreferences(preferencesName, Activity.MODE_PRIVATE)
            val e = pref.edit()
            e.clear()
            e.apply()
        }
        @SuppressLint("SimpleDateFormat")
        private fun formatTime(value: String) : String{
            val iFormat = SimpleDateFormat("yyyy-MM-dd hh:mm:ss")
            val oFormat = SimpleDateFormat("yyMMdd")
            return oFormat.format(iFormat.parse(value))
        }
        fun currentTime(): String {
            // Uses the device's default time zone, so the day boundary follows the device clock.
            val dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val date = Date()
            println(dateFormat.format(date))
            return dateFormat.format(date)
        }
    }
}
