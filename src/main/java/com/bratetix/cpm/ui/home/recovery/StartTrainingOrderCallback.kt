/*
 * Callback for the start-training command; it only logs and ignores the returned command.
 */
package com.bratetix.cpm.ui.home.recovery

import com.orhanobut.logger.Logger

/**
 * 开始训练的cpm指令回调
 */
internal class StartTrainingOrderCallback : CpmConnectUtils.OrderCallback {
    override fun onResult(command: String) {
        Logger.t("zhangsan").d("startTraining k success")
    }
}
