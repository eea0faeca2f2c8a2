/*
 * Toggles training: pauses it when the fragment's status is RUN and resumes it for any other
 * status. It then sends "k" in both cases. The log reads trainStatus only when the reply arrives.
 */
package com.bratetix.cpm.ui.home.recovery

import com.orhanobut.logger.Logger

/**
 * 训练暂停或继续事件处理
 */
internal class PauseOrContinueAction(private val fragment: RecoveryFragment) : Function0<Unit> {

    override fun invoke() {
        if (fragment.trainStatus == RecoveryFragment.TrainStatus.RUN) {
            fragment.pauseTraining()
        } else {
            fragment.resumeTraining()
        }
        CpmConnectUtils.orderCpm("k", object : CpmConnectUtils.OrderCallback {
            override fun onResult(command: String) {
                Logger.t("zhangsan")
                    .d("PauseOrContinueTraining k success ${fragment.trainStatus.value}")
            }

        })
    }

}
