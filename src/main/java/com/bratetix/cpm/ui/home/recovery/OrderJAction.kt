/*
 * When invoked, sends the command "j" through CpmConnectUtils, and logs a timestamp on the result
 * callback without inspecting the reply.
 */
package com.bratetix.cpm.ui.home.recovery

import com.orhanobut.logger.Logger

/**
 * 发送 j 指令并记录结果
 */
internal object OrderJAction : Function0<Unit> {
    override fun invoke() {
        CpmConnectUtils.orderCpm("j", object : CpmConnectUtils.OrderCallback {
            override fun onResult(command: String) {
                Logger.t("zhangsan").d("mIvTrainFlexion j success ${System.currentTimeMillis()}")

            }

        })
    }
}
