/*
 * Retrofit endpoint declarations for the home feature, each a POST that carries a request object
 * as its body and emits a Result wrapper through an RxJava Observable; HomePresenter calls
 * getBanner and getUserInfo.
 */
package com.bratetix.cpm.ui.home

import com.bratetix.cpm.ui.home.calendar.entity.CalendarDataReq
import com.bratetix.cpm.ui.home.calendar.entity.CalendarDataResp
import com.bratetix.cpm.ui.home.entity.HomeResp
import com.bratetix.cpm.ui.home.entity.RecommendReq
import com.bratetix.cpm.ui.home.entity.RecommendResp
import com.bratetix.cpm.ui.home.entity.WeatherReq
import com.bratetix.cpm.ui.home.recovery.entity.SaveTrainReq
import com.bratetix.cpm.ui.home.trainSummary.entity.TrainDayReq
import com.bratetix.cpm.ui.home.trainSummary.entity.TrainDayResp
import com.bratetix.cpm.ui.personalCenter.entity.EmptyReq
import com.bratetix.cpm.ui.personalCenter.entity.UserInfoResp
import com.dorrorel.lib.rx.data.Result
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface HomeService {
    /**
     * Sent with the city set by HomePresenter; the response feeds both the banner and the weather
     * rows.
     */
    @POST("api/getBanner")
    fun getBanner(@Body req: WeatherReq): Observable<Result<HomeResp>>

    @POST("api/getUserInfo")
    fun getUserInfo(@Body req: EmptyReq): Observable<Result<UserInfoResp>>

    @POST("api/getDate")
    fun getCalendarDate(@Body req: CalendarDataReq): Observable<Result<CalendarDataResp>>

    /**
     * Unlike the others, this endpoint yields a list of TrainDayResp inside the Result.
     */
    @POST("api/getTrainDay")
    fun getTrainDay(@Body req: TrainDayReq): Observable<Result<List<TrainDayResp>>>

    @POST("api/getRecommendData")
    fun getRecommendData(@Body req: RecommendReq): Observable<Result<RecommendResp>>

    @POST("api/saveTrain")
    fun saveTrain(@Body req: SaveTrainReq): Observable<Result<String>>
}
