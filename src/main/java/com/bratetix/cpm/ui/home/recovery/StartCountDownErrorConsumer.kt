/*
 * Error consumer for the start countdown stream; it only logs the throwable's message.
 */
package com.bratetix.cpm.ui.home.recovery

import com.orhanobut.logger.Logger
import io.reactivex.functions.Consumer

internal object StartCountDownErrorConsumer: Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Logger.t("zhangsan").d("startCountDown err= ${t.message}")
    }
}
