/*
 * Shows a time-based one-time code for the merchant and location saved in shared preferences, or a
 * warning when no merchant id is stored. The secret is built from both ids when the view is
 * created. A Handler runnable then updates the seconds countdown and the code once a second,
 * starting in onResume and stopping in onPause.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.TOTP

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.TOTP.utils.SaltMD5
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.TOTP.utils.TwoFactor
import com.pridevan.merchant.R

import de.taimos.totp.TOTP

import java.math.BigInteger

import org.apache.commons.codec.binary.Base32
import org.apache.commons.codec.binary.Hex

class TOTPFragment : Fragment() {
    lateinit var handler: Handler
    lateinit var handlerTask: Runnable
    lateinit var mContext: HomeActivity

    lateinit var mLocationName: TextView
    lateinit var mWarning: TextView
    lateinit var mTOTP: TextView

    lateinit var mTime: TextView

    var locationId: Int = 0

    var merchantId: Long = 0L

    var rawSecret: String = ""

    var timer = 60

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Only a HomeActivity host sets mContext, and onCreateView reads it, so any other host
        // makes that read throw.
        if (activity is HomeActivity) mContext = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState) }

    fun base32Secret(arg: String): String? {

        // Reads the string's bytes as a positive number and writes it as lowercase hex,
        // zero-padded to at least 32 digits; "a" (0x61) becomes 29 zeros then "061".
        val res =  String.format("%032x", BigInteger(1, arg.toByteArray()))

        val base32 = Base32()

        // Encodes the hex text's own characters, not the original bytes.
        return base32.encodeToString((res).toByteArray())

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_totp, container, false)
        mLocationName =view.findViewById(R.id.tv_location_name)
        mTOTP =view.findViewById(R.id.tv_t_otp_code)
        mTime =view.findViewById(R.id.tv_time)
        mWarning =view.findViewById(R.id.tv_alert)



        val sharedPreferences = mContext.getSharedPreferences("loc", Context.MODE_PRIVATE)
        val profilePref = mContext.getSharedPreferences("profile", Context.MODE_PRIVATE)
        merchantId = profilePref.getLong("merchantId", 0L)

        mLocationName.text = sharedPreferences.getString("locationName","")
        locationId = sharedPreferences.getInt("locationId",0)
        // A stored merchant id of 0 is treated as no merchant, so no ticker is created.
        if(merchantId>0){

                SaltMD5()
                rawSecret = base32Secret("pridevan|$merchantId|$locationId")!!

            mWarning.visibility =View.GONE
            mTOTP.visibility =View.VISIBLE

             handler  = Handler()
             handlerTask = object : Runnable {
                override fun run() {
                    val currentTime =  System.currentTimeMillis()
                    // Seconds left in the current 30-second window, e.g. 65 s since the epoch
                    // gives 65 % 30 = 5, so 25 remain.
                    timer = 30-((currentTime/1000).toInt()%30)
                    mContext.runOnUiThread {
                        mTime.text = timer.toString()+" s"
                    }

                    generateOTP()

                    // Reposts itself, so it runs about once a second until removed in onPause.
                    handler.postDelayed(this, 1000)
                }
            }
        }else{

            mWarning.visibility =View.VISIBLE
            mTOTP.visibility =View.GONE

        }

        return view
    }

    override fun onResume() {
        super.onResume()
        // The ticker only exists when a merchant is known
        if (::handlerTask.isInitialized) {
            handler.post(handlerTask)
        }

    }



    override fun onPause() {
        super.onPause()
        // The task is only created when a merchant exists, so it is checked before removing it.
        if (::handlerTask.isInitialized) {
            handler.removeCallbacks(handlerTask)
        }

    }

    private fun generateOTP() {
        mContext.runOnUiThread {
            Hex()
            // Decodes rawSecret back to the hex-text bytes from base32Secret, and the converted
            // result is the key passed to TOTP.getOTP.
            val hexKey = TwoFactor.byteArrayToHexString(Base32().decode(rawSecret))

            mTOTP.text = TOTP.getOTP(hexKey)

        }
    }
}
