/*
 * Builds Retrofit clients for the Service interface and caches two services in the companion
 * object, one for getService and one for getServiceWeb. Callers get the shared MyRetrofit through
 * getInstance and then ask for a service with a base URL. The first call of each kind builds a
 * Retrofit with scalar and Gson converters and 20-second connect, read and write timeouts. The
 * retrofit and gson fields hold whatever the latest build created.
 */
package com.pridevan.merchant.Endpoint

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class MyRetrofit {
    companion object{
        private var instance : MyRetrofit? = null
        private var service: Service? = null
        private var serviceWeb: Service? = null
        private val TIMEOUT_IN_SECONDS = 20.toLong()

        fun getInstance(): MyRetrofit {
            if (instance == null) {
                instance = MyRetrofit()
            }
            return instance!!
        }
    }
    lateinit var retrofit: Retrofit
    lateinit var gson: Gson
    /**
     * Scalars is registered before Gson, so String and primitive bodies are converted by it and
     * all other types fall through to Gson, which parses dates as yyyy-MM-dd HH:mm:ss.
     */
    fun getRetrofit(baseUrl: String): Retrofit {
        //gson config
        gson = GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .setLenient()
            .create()

        //okhttp interceptor
        val interceptor = HttpLoggingInterceptor()
        interceptor.level = HttpLoggingInterceptor.Level.BODY

        val builder = OkHttpClient.Builder().addInterceptor(interceptor)
            .connectTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS).build()

        // retrofit config
        return Retrofit.Builder()
            .baseUrl(baseUrl).addConverterFactory( ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(OkHttpClient.Builder().connectTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_IN_SECONDS, TimeUnit.SECONDS).build()).build()
            .also { this.retrofit = it }

    }


    fun getService(baseUrl: String): Service {
        // The baseUrl matters only on the first call; after that the cached service is returned
        // whatever URL is passed, and getServiceWeb works the same way with its own cache.
        if (service == null) {
            service = getRetrofit(baseUrl).create(Service::class.java)
        }
        return service!!
    }
    fun getServiceWeb(baseUrl: String): Service {
        if (serviceWeb == null) {
            serviceWeb = getRetrofit(baseUrl).create(Service::class.java)
        }
        return serviceWeb!!

    }
}
