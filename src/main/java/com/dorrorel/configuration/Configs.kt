/*
 * Holds configuration in a process-wide mutable map; getConfiguration casts the stored value
 * unchecked, so a wrong T fails at the caller.
 */
package com.dorrorel.configuration

import java.util.HashMap

private val XCAR_CONFIGS = HashMap<Any, Any>()

fun putConfig(key: Any, value: Any) {
    XCAR_CONFIGS[key] = value
}

fun getConfigs(): HashMap<Any, Any> {
    return XCAR_CONFIGS
}

fun <T> getConfiguration(key: Any): T {
    return getConfigs()[key] as T
}
