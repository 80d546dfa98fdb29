/*
 * Shows a full-screen rating prompt. Its button and its rating area both open the app's store
 * listing, and the close button only dismisses it. Every way the dialog closes, by dismiss or by
 * cancel, runs RatingUtils.updateRating with the context given at construction.
 */
package com.pridevan.merchant.Activity.rating

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.pridevan.merchant.BuildConfig
import com.pridevan.merchant.R
import com.pridevan.merchant.Utilities.RatingUtils

class RatingModal(context: Context) : Dialog(context, R.style.AppTheme) {

    /**
     * Views are looked up lazily, so they resolve only after setContentView in onCreate has run;
     * touching them earlier fails.
     */
    private val mRateNowSubmit: Button by lazy { findViewById<Button>(R.id.button_rate) }
    private val mRatingLayout: LinearLayout by lazy { findViewById<LinearLayout>(R.id.ll_rating_view) }
    private val mClose: ImageButton by lazy { findViewById<ImageButton>(R.id.image_button_close) }
   val mContext:Context=context;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rating)
        mRateNowSubmit.setOnClickListener {
            openAppInPlayStore()
        }
        mRatingLayout.setOnClickListener {
            openAppInPlayStore()
        }
        mClose.setOnClickListener {
            dismiss()
        }
        // A cancel, such as the back key, also dismisses the dialog, so one close can run
        // updateRating from both listeners.
        setOnDismissListener {
            RatingUtils.updateRating(mContext)
        }
        setOnCancelListener {
            RatingUtils.updateRating(mContext)
        }

    }

    private fun openAppInPlayStore() {

        // Builds other than release use the fixed id below instead of the running package name.
        var package_name: String = BuildConfig.BUILD_TYPE;
        if (package_name != "release") {
            package_name = "com.pridevan.merchant"
        } else {
            package_name = context.getPackageName()
        }


        val uri = Uri.parse("market://details?id=" + package_name)
        val goToMarket = Intent(Intent.ACTION_VIEW, uri)
        var flags: Int = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
        // From Lollipop on, the store screen opens as a new document; older versions clear the
        // task instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            flags = flags or Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {

            flags = flags or Intent.FLAG_ACTIVITY_CLEAR_TASK;
        }
        goToMarket.addFlags(flags)
        try {
            ContextCompat.startActivity(context, goToMarket, null)
        } catch (e: Exception) {
            ContextCompat.startActivity(
                context,
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$package_name")
                ),
                null
            )
        }
        // Dismissing after either launch also fires the dismiss listener, and so updateRating
        // runs.
        dismiss()
    }
}
