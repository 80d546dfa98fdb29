package com.pridevan.merchant.support

import androidx.core.content.FileProvider
import merchantstub.MerchantServer
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The one merchant stand-in of this test JVM, started on a free loopback port, with the app's base
 * URLs (Api.kt) and storage URL pointed at it.
 */
object StandIn {
    init {
        // Retrofit picks its callback thread once, from java.vm.name: on Android ("Dalvik") it
        // delivers on the main looper, as the app expects; on a plain JVM on OkHttp's threads.
        // Let it see Android while its Platform class starts, then put the JVM's name back.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            Class.forName("retrofit2.Platform", true, StandIn::class.java.classLoader)
        } finally {
            System.setProperty("java.vm.name", vm)
        }
    }

    val server: MerchantServer by lazy {
        MerchantServer(0).start().also {
            System.setProperty("merchant.api.url", it.url)
            System.setProperty("merchant.web.url", it.url)
            System.setProperty("merchant.storage.url", it.url + "/storage/")
        }
    }
}

/** Base of the app's tests: runs under Robolectric against fresh seed data each test. */
@RunWith(RobolectricTestRunner::class)
abstract class StandInTest {
    val server: MerchantServer get() = StandIn.server

    @Before
    fun resetStandIn() {
        StandIn.server.reset()
        // FileProvider keeps the folders it resolved for the life of the process; each test here
        // has folders of its own.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }
}
