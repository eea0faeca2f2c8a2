/*
 * Fetches a day's training summaries and delivers them to a TrainSummaryInteractor. onCreate
 * registers the request under refreshAction. getTrainData updates the shared request object and
 * then starts that request, so registration must come first.
 */
package com.bratetix.cpm.ui.home.trainSummary

import android.os.Bundle

import com.bratetix.cpm.R
import com.bratetix.cpm.ui.home.HomeService
import com.bratetix.cpm.ui.home.trainSummary.entity.TrainDayReq
import com.bratetix.cpm.ui.home.trainSummary.entity.TrainDayResp
import com.dorrorel.configuration.sGetApplicationContext
import com.dorrorel.core.network.RetrofitManager
import com.dorrorel.lib.rx.BasePresenter
import com.dorrorel.lib.rx.Strategy
import com.dorrorel.lib.rx.async
import com.dorrorel.lib.rx.data.Result

import io.reactivex.Observable
import io.reactivex.functions.BiConsumer

import nucleus5.presenter.Factory

/**
 * TrainSummaryPresenter
 **/
class TrainSummaryPresenter : BasePresenter<TrainSummaryInteractor>() {

  private val refreshAction: Int = 701
  /**
   * Shared between getTrainData and the factory; it starts as 0, 0, 0 and keeps the last values
   * given.
   */
  private val mTrainDayReq = TrainDayReq(0, 0, 0)
  private val mService: HomeService by lazy {
    RetrofitManager.getRetrofit().create(HomeService::class.java)
  }

  override fun onCreate(savedState: Bundle?) {
    super.onCreate(savedState)
    createRequest()
  }

  /**
   * A null argument keeps that field's previous value, so getTrainData(null, 5, null) changes only
   * the month.
   */
  fun getTrainData(year: Int?, month: Int?, day: Int?) {
    year?.let { mTrainDayReq.yearData = it }
    month?.let { mTrainDayReq.monthData = it }
    day?.let { mTrainDayReq.dayData = it }
    start(refreshAction)
  }

  private fun createRequest() {
    produce(refreshAction, Strategy.DELIVER_ONLY_ONCE,
        Factory<Observable<Result<List<TrainDayResp>>>> {
          async(mService.getTrainDay(mTrainDayReq))
        },
        BiConsumer { interactor, result ->
          if (result.isSuccessful) {
            interactor.onTrainSummarySuccess(result.result?.toMutableList())
          } else {
            interactor.onTrainSummaryFail(result.message)
          }
        },
        BiConsumer { interactor, _ -> interactor.onTrainSummaryFail(sGetApplicationContext().getString(R.string.text_net_error)) }
    )
  }


}
