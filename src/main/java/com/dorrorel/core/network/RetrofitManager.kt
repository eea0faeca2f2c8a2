/*
 * Holds network settings and lazily builds one shared Retrofit on top of the shared OkHttpClient.
 * init must run before the first getRetrofit call, because a missing baseUrl throws. Once the
 * instance is built, later init calls no longer change it. The client copy adds the logging and
 * token interceptors as application interceptors and the cache and extra interceptors as network
 * interceptors. Retrofit converts with Gson and adapts calls to RxJava2.
 */
package com.dorrorel.core.network

import com.google.gson.GsonBuilder
import okhttp3.Cache
import okhttp3.Interceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.Modifier
import java.util.ArrayList

object RetrofitManager : BaseManager() {
    private var cache: Cache? = null
    private var baseUrl: String? = null
    private var cacheInterceptor: Interceptor? = null
    private var loggingInterceptor: Interceptor? = null
    private var tokenInterceptor: Interceptor? = null
    private val networkInterceptors: MutableList<Interceptor> = ArrayList()

    private var sRetrofit: Retrofit? = null

    val retrofit: Retrofit
        @JvmName("retrofitProperty") get() = getRetrofit()

    fun getRetrofit(): Retrofit {
        synchronized(this) {
            if (sRetrofit == null) {
                synchronized(this) {
                    if (sRetrofit == null) {
                        val builder = Retrofit.Builder()
                        if (baseUrl != null) {
                            builder.baseUrl(baseUrl!!)
                        } else {
                            throw RuntimeException("baseUrl未设置")
                        }
                        // newBuilder copies the shared client's settings, so the 15-second
                        // timeouts carry over without changing the shared instance.
                        val okBuilder = OkHttpClientInstance.getClient().newBuilder()
                        okBuilder.cache(cache)
                        loggingInterceptor?.let { okBuilder.addInterceptor(it) }
                        tokenInterceptor?.let { okBuilder.addInterceptor(it) }
                        cacheInterceptor?.let { okBuilder.addNetworkInterceptor(it) }

                        // Inserting at index 0 puts these extra interceptors ahead of the cache
                        // interceptor in the network chain.
                        if (!networkInterceptors.isEmpty()) okBuilder.networkInterceptors().addAll(0, networkInterceptors)

                        builder.client(okBuilder.build())

                        // The Gson instance skips final, transient and static fields during
                        // serialization and deserialization.
                        sRetrofit = builder.addConverterFactory(GsonConverterFactory.create(
                                GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create()))
                                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                                .build()
                    }
                }
            }
            return sRetrofit!!
        }
    }

    fun init(baseUrl: String, cache: Cache, loggingInterceptor: Interceptor, cacheInterceptor: Interceptor, tokenInterceptor: Interceptor, vararg networkInterceptors: Interceptor) {
        this.baseUrl = baseUrl
        this.cache = cache
        this.loggingInterceptor = loggingInterceptor
        this.cacheInterceptor = cacheInterceptor
        this.tokenInterceptor = tokenInterceptor
        // Extra interceptors are appended, so repeated init calls accumulate them in the list.
        networkInterceptors.forEach { this.networkInterceptors.add(it) }
    }
}
