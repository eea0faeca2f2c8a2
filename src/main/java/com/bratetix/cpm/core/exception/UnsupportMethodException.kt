/*
 * Exception that always carries a message, falling back to a fixed default text.
 */
package com.bratetix.cpm.core.exception

class UnsupportMethodException (message:String = "不支持的操作类型") : BaseException(message)
