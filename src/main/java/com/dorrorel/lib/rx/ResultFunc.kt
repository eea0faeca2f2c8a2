/*
 * Unwraps a Result into its payload as an RxJava map step, optionally sleeping and logging first.
 * A failed result, including one whose status is null, becomes ResultResponseException with status
 * and message; a null payload becomes ResultNullException; any other payload passes through
 * process, which subclasses may override.
 */
package com.dorrorel.lib.rx

import android.os.SystemClock
import android.util.Log
import com.dorrorel.lib.rx.data.Result
import com.dorrorel.lib.rx.exception.ResultNullException
import com.dorrorel.lib.rx.exception.ResultResponseException
import io.reactivex.functions.Function

/**
 * The map function, unwrap Result into T. You can rewrite method `process()` and `apply()`
 * to post process what you want to do.
 */
open class ResultFunc<T> : Function<Result<T>, T> {
    private var delay: Long = 0
    private var debug: Boolean = false
    private val TAG = "ResultFunc"

    constructor()

    constructor(delay: Long, debug: Boolean) {
        this.delay = delay
        this.debug = debug
    }

    override fun apply(result: Result<T>): T {
        // The sleep blocks whichever thread runs this map, so a positive delay stalls that
        // scheduler.
        if (delay > 0) {
            SystemClock.sleep(delay);
        }
        if (debug) {
            Log.d(TAG, "result = $result")
        }

        return result.run {
            when {
                isSuccessful.not() ->
                    throw ResultResponseException(
                            status,
                            message
                    )
                this.result == null -> throw ResultNullException()
                else -> process(this.result!!)
            }
        }
    }


    open fun process(t: T): T {
        return t
    }
}
