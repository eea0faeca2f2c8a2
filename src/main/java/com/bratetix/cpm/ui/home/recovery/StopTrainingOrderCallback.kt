/*
 * Stop-training command callback; it logs success and ignores the returned command string.
 */
package com.bratetix.cpm.ui.home.recovery

import com.orhanobut.logger.Logger

/**
 * 停止训练的cpm指令回调
 */
internal class StopTrainingOrderCallback : CpmConnectUtils.OrderCallback {
    override fun onResult(command: String) {
        Logger.t("zhangsan").d("stopTraining k success")
    }

}
