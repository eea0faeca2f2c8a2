/*
 * When invoked, sends the command "i" through CpmConnectUtils, and logs a timestamp when the
 * result callback arrives; the reply is not inspected.
 */
package com.bratetix.cpm.ui.home.recovery

import com.orhanobut.logger.Logger

/**
 * 发送 i 指令并记录结果
 */
internal object OrderIAction : Function0<Unit> {

    override fun invoke() {
        CpmConnectUtils.orderCpm("i", object : CpmConnectUtils.OrderCallback {
            override fun onResult(command: String) {
                Logger.t("recoveryFragment").d("mIvTrainExtend i success ${System.currentTimeMillis()}")
            }

        })
    }
}
