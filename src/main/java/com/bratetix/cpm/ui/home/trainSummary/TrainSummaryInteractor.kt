/*
 * Callbacks through which this screen receives the loaded training-day list or a failure message.
 */
package com.bratetix.cpm.ui.home.trainSummary

import com.bratetix.cpm.ui.home.trainSummary.entity.TrainDayResp

interface TrainSummaryInteractor {
    fun onTrainSummarySuccess(data: MutableList<TrainDayResp>?)
    fun onTrainSummaryFail(msg: String?)
}
