/*
 * Exception subtype offering only the no-argument and message constructors of its base.
 */
package com.bratetix.cpm.core.exception

class UnsupportClassException : BaseException {
    constructor() : super()
    constructor(message: String?) : super(message)
}
