/*
 * Callbacks the presenter uses to deliver a training data response or a failure message.
 */
package com.bratetix.cpm.ui.trainingData

import com.bratetix.cpm.ui.trainingData.entity.TrainDataResp

public interface TrainingDataInteractor {
    fun onTrainDataSuccess(data : TrainDataResp?)
    fun onTrainDataFail(msg: String?)
}
