/*
 * Loads calendar data for a year and month through the Retrofit HomeService and reports the
 * outcome to a CalendarInteractor. onCreate registers the request under calendarAction,
 * getCalendarData writes the year and month into the shared request object and starts it, and
 * cancelNet stops it by the same id.
 */
package com.bratetix.cpm.ui.home.calendar

import android.os.Bundle

import com.bratetix.cpm.R
import com.bratetix.cpm.ui.home.HomeService
import com.bratetix.cpm.ui.home.calendar.entity.CalendarDataReq
import com.bratetix.cpm.ui.home.calendar.entity.CalendarDataResp
import com.dorrorel.configuration.sGetApplicationContext
import com.dorrorel.core.network.RetrofitManager
import com.dorrorel.lib.rx.BasePresenter
import com.dorrorel.lib.rx.async
import com.dorrorel.lib.rx.Strategy
import com.dorrorel.lib.rx.data.Result

import io.reactivex.functions.BiConsumer

import nucleus5.presenter.Factory

class CalendarPresenter : BasePresenter<CalendarInteractor>() {
    /**
     * Id that ties produce, start and stop to the same request.
     */
    private val calendarAction = 2300

    /**
     * Read by the factory each time the request starts, so its fields at start time are what is
     * sent.
     */
    private var mCalendarDataReq = CalendarDataReq()

    val months = arrayOf(0,1,2,3,4,5,6)

    private val mService by lazy {
        RetrofitManager.getRetrofit().create(HomeService::class.java)
    }

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        createRequest()
    }

    fun getCalendarDataReq(): CalendarDataReq {
        return mCalendarDataReq
    }

    fun getCalendarData(year: Int?,month: Int?) {
       // A null argument keeps the previous value, e.g. getCalendarData(null, 5) resends the last
       // year with month 5.
       year?.let { mCalendarDataReq.yearData = it }
        month?.let { mCalendarDataReq.monthData = it }
        start(calendarAction)
    }

    fun cancelNet() {
        stop(calendarAction)
    }

    private fun createRequest() {
        produce(calendarAction,
            Strategy.DELIVER_ONLY_ONCE,
            Factory {
                mService.getCalendarDate(mCalendarDataReq)
                    .async()
            },
            BiConsumer { interactor: CalendarInteractor, result: Result<CalendarDataResp> ->
                if (result.isSuccessful)
                    interactor.onCalendarSuccess(result.result)
                else
                    interactor.onCalendarFail(result.message)
            },
            BiConsumer { interactor: CalendarInteractor, _: Throwable ->
                interactor.onCalendarFail(sGetApplicationContext().getString(R.string.text_net_error))
            })
    }


}
