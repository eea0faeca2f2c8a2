package com.dorrorel.configuration

import android.app.Application
import android.content.Context

/**
 * Entry point of the configuration: stores the application and hands back the Configurator chain.
 */
fun sInit(app: Application): Configurator {
    return Configurator.withApplication(app)
}

/**
 * The application context stored by sInit.
 */
fun sGetApplicationContext(): Context {
    return getConfiguration(ConfigKeys.APPLICATION_CONTEXT)
}
