/*
 * Exception for a failed Result; each constructor forwards to ResultException.
 */
package com.dorrorel.lib.rx.exception

/**
 * Exceptions when the result is not successful.
 */
class ResultResponseException : ResultException {
    constructor()
    constructor(detailMessage: String?) : super(detailMessage)
    constructor(detailMessage: String?, throwable: Throwable?) : super(detailMessage, throwable)
    constructor(throwable: Throwable?) : super(throwable)
    constructor(code: Int?, message: String?) : super(code, message)
    /**
     * Drops the status flag and passes only the message on; ResultFunc builds its exception this
     * way.
     */
    constructor(status: Boolean?, message: String?) : super(message)
}
