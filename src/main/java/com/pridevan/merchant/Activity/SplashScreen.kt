/*
 * Shows a fullscreen splash with a version label, then after three seconds opens LocationActivity
 * if the "key" preference holds a non-empty string, or LoginActivity otherwise.
 */
package com.pridevan.merchant.Activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.pridevan.merchant.R

class SplashScreen : AppCompatActivity() {

    lateinit var mVersion: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Delay in milliseconds, converted to Long where it is passed to postDelayed.
        val splash: Int = 3000
        setContentView(R.layout.activity_splash_screen)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        mVersion = findViewById<View>(R.id.version) as TextView

        try {
            mVersion.setText("Version: " + "2.3")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Handler().postDelayed({
            val sharedPreferences: SharedPreferences = getSharedPreferences("key", Context.MODE_PRIVATE)
            // Because contains is checked first, the "key" fallback of getString is never what
            // gets measured; a stored empty string fails the length test and leads to login.
            if (sharedPreferences.contains("key") && sharedPreferences.getString("key","key")!!.length > 0) {
                val intent = Intent(this, LocationActivity::class.java)
                startActivity(intent)
                // Finishing removes the splash from the back stack, so Back does not return to it.
                finish()
            } else {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
                finish()
            }
        }, splash.toLong())
    }
}
