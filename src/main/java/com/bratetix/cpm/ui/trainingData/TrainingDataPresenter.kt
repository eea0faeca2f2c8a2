/*
 * Keeps one mutable request object that all calls share. getTrainData merges non-null arguments
 * into it and starts the action registered in onCreate. The action's factory posts that request
 * through the Retrofit service and delivers the outcome to the view once. A successful Result
 * reaches onTrainDataSuccess, and an unsuccessful one sends its message to onTrainDataFail. Stream
 * errors send a localized network error string.
 */
package com.bratetix.cpm.ui.trainingData

import android.os.Bundle
import com.bratetix.cpm.R
import com.bratetix.cpm.ui.trainingData.entity.TrainDataReq
import com.bratetix.cpm.ui.trainingData.entity.TrainDataResp
import com.dorrorel.configuration.sGetApplicationContext
import com.dorrorel.core.network.RetrofitManager
import com.dorrorel.lib.rx.BasePresenter
import com.dorrorel.lib.rx.Strategy
import com.dorrorel.lib.rx.async
import com.dorrorel.lib.rx.data.Result
import io.reactivex.functions.BiConsumer
import nucleus5.presenter.Factory

class TrainingDataPresenter : BasePresenter<TrainingDataInteractor>() {
    /**
     * This id links start in getTrainData to the action registered by createRequest.
     */
    private val trainDataAction = 2095
    private var mTrainDataReq =  TrainDataReq()

    private val mService : TrainingDateService by lazy {
        RetrofitManager.getRetrofit().create(TrainingDateService::class.java)
    }

    // Months shown in the month selector, newest first
    val months = Array(7) { it }

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        // The action must be registered before any start call uses its id.
        createRequest()
    }

    /**
     * A null argument keeps the value stored earlier, so repeated calls build on one request.
     */
    fun getTrainData(position : Int?, year : Int?, month : Int?){
        if (position != null) {
            mTrainDataReq.position = position
        }
        if (year != null){
            mTrainDataReq.yearData = year
        }
        if (month != null){
            mTrainDataReq.monthData = month
        }
        start(trainDataAction)
    }

    public val trainDataReq: TrainDataReq
        get() = mTrainDataReq

    /**
     * curMonth must be 1 to 12. For example, 2 gives [2, 1, 12, 11, 10, 9, 8], because a value of
     * 0 wraps to 12.
     */
    public fun getMonths(curMonth: Int){
        var temp = curMonth
        for (i in 0 until 7){
            months[i] = temp
            temp--
            if (temp == 0){
                temp = 12
            }
        }
    }

    private fun createRequest() {
        produce(
                trainDataAction,
                Strategy.DELIVER_ONLY_ONCE,
                Factory {
                    // The request is read when the action starts, so fields set before start are
                    // included.
                    mService
                            .getTrainData(mTrainDataReq)
                            .async()
                },
                BiConsumer(){ ti: TrainingDataInteractor, result: Result<TrainDataResp> ->
                    if (result.isSuccessful) {
                        ti.onTrainDataSuccess(result.result)
                    } else {
                        ti.onTrainDataFail(result.message)
                    }
                },
                BiConsumer { ti, _ -> ti.onTrainDataFail(sGetApplicationContext().getString(R.string.text_net_error)) }
        )
    }
}
