/*
 * Sends two network requests for the recovery screen, one for a training recommendation and one to
 * save a day's training record, and reports each outcome to a RecoveryInteractor. Each public
 * method fills one reused request object and then starts an action code. The producers registered
 * in createRequest during onCreate read that same object, so onCreate must run before either
 * public method is called. A successful result goes to the matching success callback, a server
 * failure passes its message to the fail callback, and an error becomes the generic network error
 * text.
 */
package com.bratetix.cpm.ui.home.recovery

import android.os.Bundle
import com.bratetix.cpm.R
import com.bratetix.cpm.ui.home.HomeService
import com.bratetix.cpm.ui.home.entity.RecommendReq
import com.bratetix.cpm.ui.home.entity.RecommendResp
import com.bratetix.cpm.ui.home.recovery.entity.SaveTrainReq
import com.bratetix.cpm.ui.home.trainSummary.entity.TrainDayResp
import com.dorrorel.configuration.sGetApplicationContext
import com.dorrorel.core.network.RetrofitManager
import com.dorrorel.lib.rx.BasePresenter
import com.dorrorel.lib.rx.Strategy
import com.dorrorel.lib.rx.async

/**
 * Description:训练推荐P层
 */
class RecoveryPresenter : BasePresenter<RecoveryInteractor>() {
    /**
     * These action codes link each start call to its producer in createRequest, so the two values
     * must stay distinct.
     */
    private val recommendAction = 400
    private val saveAction = 401

    /**
     * Both request objects are reused, so each call overwrites the fields that the previous call
     * set.
     */
    private val mRecommendReq: RecommendReq = RecommendReq()
    private val mSaveTrainReq: SaveTrainReq = SaveTrainReq()

    private val mService by lazy {
        RetrofitManager.retrofit.create(HomeService::class.java)
    }

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        createRequest()
    }

    /**
     * The arguments map to the request as postoperativeTime to postTime, muscleIndex to strength,
     * and romIndex to mobility.
     */
    fun getRecommendParam(postoperativeTime: Int, muscleIndex: Int, romIndex: Int) {
        mRecommendReq.apply {
            this.postTime = postoperativeTime
            this.strength = muscleIndex
            this.mobility = romIndex
        }
        start(recommendAction)
    }

    fun saveTrain(data: TrainDayResp?){
        mSaveTrainReq.apply {
            // A null record or a null field becomes an empty string, so a null record still sends
            // a request with blank fields and an empty list.
            this.position = data?.position?.toString() ?: ""
            this.trainLength = data?.trainLength ?: ""
            this.averageRate = data?.averageRate ?: ""
            this.maxRate = data?.maxRate ?: ""
            this.stretchAngle = data?.stretchAngle ?: ""
            this.bucklingAngle = data?.bucklingAngle ?: ""
            this.runningVelocity = data?.runningVelocity ?:""
        }
        // Clearing first stops the days from an earlier save from being sent again.
        mSaveTrainReq.data.clear()
        data?.trainDayList?.let {
            mSaveTrainReq.data.addAll(it)
        }
        start(saveAction)
    }



    private fun createRequest() {

        produce(recommendAction, Strategy.DELIVER_ONLY_ONCE, {async(mService.getRecommendData(mRecommendReq))},
                { interactor, result->
                    if (result.isSuccessful) interactor.onRecommendSuccess(result.result)
                    else interactor.onRecommendFail(result.message)
                },
                { interactor, _-> interactor.onRecommendFail(sGetApplicationContext().getString(R.string.text_net_error))}
        )

        produce(saveAction, Strategy.DELIVER_ONLY_ONCE, {async(mService.saveTrain(mSaveTrainReq))},
                { interactor, result->
                    if (result.isSuccessful) interactor.onSaveSuccess()
                    else interactor.onSaveFail(result.message)
                },
                { interactor, _-> interactor.onSaveFail(sGetApplicationContext().getString(R.string.text_net_error))}
        )
    }
}
