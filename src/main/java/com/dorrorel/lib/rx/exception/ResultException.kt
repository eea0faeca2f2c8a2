package com.dorrorel.lib.rx.exception

/**
 * Base of the exceptions raised for a result that can't be used; keeps the server's code when given.
 */
open class ResultException : RuntimeException {
    var code: Int? = null

    constructor()
    constructor(detailMessage: String?) : super(detailMessage)
    constructor(detailMessage: String?, throwable: Throwable?) : super(detailMessage, throwable)
    constructor(throwable: Throwable?) : super(throwable)
    constructor(code: Int?, message: String?) : super(message) {
        this.code = code
    }
}
