/*
 * Read-only property delegate that runs its initializer once, with the owner as receiver, on the
 * first read and then returns the cached value; the private EMPTY marker, not null, marks the
 * unset state.
 */
package com.bratetix.cpm.utils

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class Lazy<in T, out V : Any>(private val initializer: T.(KProperty<*>) -> V) : ReadOnlyProperty<T, V> {

    private var value: Any? = EMPTY

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        if (value == EMPTY) {
            value = thisRef.initializer(property)
        }
        @Suppress("UNCHECKED_CAST")
        return value as V
    }

    // Marks that the value has not been initialized yet
    private object EMPTY
}
