/*
 * Lazily builds one shared OkHttpClient with 15-second connect, read and write timeouts (15 * 1000
 * = 15000 ms).
 */
package com.dorrorel.core.network

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object OkHttpClientInstance {
    @Volatile
    private var sInstance: OkHttpClient? = null
    private var TIMEOUT_MILLIS: Long = 15 * 1000
    val client: OkHttpClient
        @JvmName("clientProperty") get() = getClient()

    @Synchronized
    fun getClient(): OkHttpClient {
        if (sInstance == null) {
            synchronized(OkHttpClientInstance::class.java) {
                val builder = OkHttpClient.Builder()
                builder.connectTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                builder.readTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                builder.writeTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                sInstance = builder.build()
            }
        }
        return sInstance!!
    }
}
