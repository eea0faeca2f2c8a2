package com.dorrorel.lib.rx.exception

/**
 * A successful result that carries no payload.
 */
class ResultNullException : ResultException("result is null")
