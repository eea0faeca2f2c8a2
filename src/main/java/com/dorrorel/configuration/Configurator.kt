/*
 * Fluent builder over the shared configuration map: each with* call stores one entry and returns
 * the same object for chaining. Creating the object marks the configuration not ready and stores a
 * Handler. configure() flips the ready flag, and getConfiguration here throws until it has been
 * called, so setup must finish with configure() before values are read.
 */
package com.dorrorel.configuration

import android.app.Application
import android.os.Handler
import java.util.HashMap

object Configurator {
    /**
     * Handler() binds to the Looper of the thread that first accesses this object, so that thread
     * needs a Looper.
     */
    private val mHandler = Handler()

    init {
        putConfig(ConfigKeys.CONFIG_READY, false)
        putConfig(ConfigKeys.HANDLER, mHandler)
    }

    fun configure() {
        putConfig(ConfigKeys.CONFIG_READY, true)
    }

    fun withConfiguration(key: Any, value: Any): Configurator {
        putConfig(key, value)
        return this
    }

    fun withApplication(app: Application): Configurator {
        putConfig(ConfigKeys.APPLICATION, app)
        // Stores both the Application and its application context under separate keys.
        putConfig(ConfigKeys.APPLICATION_CONTEXT, app.applicationContext)
        return this
    }

    fun withDevelop(isDevelop: Boolean): Configurator {
        putConfig(ConfigKeys.DEVELOP, isDevelop)
        return this
    }

    fun withHost(host: String): Configurator {
        putConfig(ConfigKeys.HOST, host)
        return this
    }

    fun withTag(tag: String): Configurator {
        putConfig(ConfigKeys.TAG, tag)
        return this
    }

    fun withVersionName(versionName: String): Configurator {
        putConfig(ConfigKeys.VERSION_NAME, versionName)
        return this
    }

    fun withVersionCode(versionCode: Int): Configurator {
        putConfig(ConfigKeys.VERSION_CODE, versionCode)
        return this
    }

    fun withUserAgent(userAgent: String): Configurator {
        putConfig(ConfigKeys.USER_AGENT, userAgent)
        return this
    }

    val configs: HashMap<Any, Any>
        get() = getConfigs()

    fun <T> getConfiguration(key: Any): T {
        checkConfiguration()
        return com.dorrorel.configuration.getConfiguration(key)
    }

    private fun checkConfiguration() {
        val ready: Boolean = com.dorrorel.configuration.getConfiguration<Boolean>(ConfigKeys.CONFIG_READY)
        if (!ready) {
            throw RuntimeException("Configuration is not ready,call configure.")
        }
    }

    val instance: Configurator
        get() = this
}
