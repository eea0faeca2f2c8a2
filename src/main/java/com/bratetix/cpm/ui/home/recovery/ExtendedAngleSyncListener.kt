/*
 * Chains four parameter syncs on the fragment's input views. After the extended angle syncs, it
 * syncs the flexion angle, then run time, then run speed, and each step starts only from the
 * previous step's success callback. Each value comes from the recommendation data when present,
 * otherwise from the view's current value. A failure at any step hides progress, shows the
 * sync-failure message and ends the chain, so later steps are never attempted.
 */
package com.bratetix.cpm.ui.home.recovery

import com.bratetix.cpm.ui.home.entity.RecommendResp
import com.bratetix.cpm.ui.home.recovery.view.InputParamView
import com.orhanobut.logger.Logger

/**
 * 推荐业务的伸直角回调
 */
internal class ExtendedAngleSyncListener(private val fragment: RecoveryFragment,
        private val data: RecommendResp?) : InputParamView.SyncParamListener {
    override fun onSyncSuccess() {
        Logger.t("recoveryFragment")
                .d("mEtExtendedAnge onSyncSuccess next sync mEtFlexionAnge")
        // When data or bucklingAngle is null, the flexion view's own value is sent again; with
        // null data every step falls back this way.
        fragment.mEtFlexionAnge.syncParam(data?.bucklingAngle ?: fragment.mEtFlexionAnge.value,
                object : InputParamView.SyncParamListener {
                    override fun onSyncSuccess() {
                        Logger.t("recoveryFragment")
                                .d("mEtFlexionAnge onSyncSuccess next sync mEtRunTime")
                        // trainLength is converted with toInt before it is passed to the run time
                        // view.
                        fragment.mEtRunTime.syncParam(
                                data?.trainLength?.toInt() ?: fragment.mEtRunTime.value,
                                object : InputParamView.SyncParamListener {
                                    override fun onSyncSuccess() {
                                        Logger.t("recoveryFragment")
                                                .d("mEtRunTime onSyncSuccess " +
                                                        "next sync mEtRunSpeed")
                                        // The run time value is multiplied by 60 into the
                                        // fragment's counter, e.g. 30 becomes 1800.
                                        fragment.mCurruntRunTime =
                                                fragment.mEtRunTime.value.toLong() * 60
                                        // Total and current start equal, so the countdown begins
                                        // full.
                                        fragment.mTotalRunTime = fragment.mCurruntRunTime

                                        // Ceiling division: 1800 gives (1800+59)/60 = 30, while 61
                                        // gives 2.
                                        fragment.mTvTimeLeft.text =
                                                ((fragment.mCurruntRunTime + 60 - 1) / 60).toString()
                                        // The time fields are already updated at this point, so
                                        // they keep the new values even if the speed sync then
                                        // fails.
                                        fragment.mEtRunSpeed.syncParam(
                                                data?.runningVelocity
                                                        ?: fragment.mEtRunSpeed.value,
                                                object : InputParamView.SyncParamListener {
                                                    override fun onSyncSuccess() {
                                                        Logger.t("recoveryFragment")
                                                                .d("mEtRunSpeed onSyncSuccess all " +
                                                                        "sync success")
                                                        // Parameters are saved only after all four syncs
                                                        // succeeded, and progress is hidden afterwards.
                                                        fragment.saveParam()

                                                        fragment.hideProgress()
                                                    }

                                                    override fun onSyncFail() {
                                                        Logger.t("recoveryFragment").d("mEtRunSpeed onSyncFail")
                                                        fragment.hideProgress()
                                                        fragment.show("数据同步失败")
                                                    }
                                                }
                                        )
                                    }

                                    override fun onSyncFail() {
                                        Logger.t("recoveryFragment")
                                                .d("mEtRunTime onSyncFail")
                                        fragment.hideProgress()
                                        fragment.show("数据同步失败")
                                    }
                                }
                        )
                    }

                    override fun onSyncFail() {
                        Logger.t("recoveryFragment").d("mEtFlexionAnge onSyncFail")
                        fragment.hideProgress()
                        fragment.show("数据同步失败")
                    }
                }
        )
    }

    /**
     * This handles failure of the extended angle sync, before any later step has started.
     */
    override fun onSyncFail() {
        Logger.t("recoveryFragment").d("mEtExtendedAnge onSyncFail")
        fragment.hideProgress()
        fragment.show("数据同步失败")
    }
}
