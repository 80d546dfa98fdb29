/*
 * Application subclass that adds nothing beyond the default startup.
 */
package com.pridevan.merchant

import android.app.Application

class MerchantApp : Application() {
    override fun onCreate() {
        super.onCreate()
    }

}
