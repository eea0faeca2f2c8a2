/*
 * Second stop-training command callback; it logs success and ignores the returned command.
 */
package com.bratetix.cpm.ui.home.recovery

import com.orhanobut.logger.Logger

/**
 * 停止训练的cpm指令回调
 */
internal class StopTrainingAltOrderCallback : CpmConnectUtils.OrderCallback {
    override fun onResult(command: String) {
        Logger.t("zhangsan").d("stopTraining 否 k success")
    }
}
