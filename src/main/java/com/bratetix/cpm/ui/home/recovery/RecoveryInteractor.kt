/*
 * Callbacks for the recommendation request and the parameter save, each with a success and a
 * failure path.
 */
package com.bratetix.cpm.ui.home.recovery

import com.bratetix.cpm.ui.home.entity.RecommendResp

/**
 * 推荐及保存参数业务的回调
 */
interface RecoveryInteractor {

    fun onRecommendSuccess(data: RecommendResp?)

    fun onRecommendFail(msg: String?)

    fun onSaveSuccess()
    fun onSaveFail(msg: String?)

}
