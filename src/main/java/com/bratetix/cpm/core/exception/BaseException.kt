/*
 * Open base for the app's own exceptions; each constructor passes its arguments unchanged to the
 * matching Exception constructor and adds no state.
 */
package com.bratetix.cpm.core.exception

open class BaseException : Exception{
    constructor() : super()
    constructor(message: String?) : super(message)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
    constructor(cause: Throwable?) : super(cause)
    constructor(message: String?, cause: Throwable?, enableSuppression: Boolean, writableStackTrace: Boolean) : super(message, cause, enableSuppression, writableStackTrace)
}
