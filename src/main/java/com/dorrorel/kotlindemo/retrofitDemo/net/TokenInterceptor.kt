package com.dorrorel.kotlindemo.retrofitDemo.net

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds headers() to every request; when keyForToken() names a response header, hands its value to token().
 */
abstract class TokenInterceptor : Interceptor {

    abstract fun headers(): Map<String, Any>

    abstract fun keyForToken(): String

    abstract fun token(tokenStr: String): String

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        headers().forEach { (key, value) -> builder.header(key, value.toString()) }
        val response = chain.proceed(builder.build())
        val key = keyForToken()
        if (key.isNotEmpty()) {
            response.header(key)?.let { token(it) }
        }
        return response
    }
}
