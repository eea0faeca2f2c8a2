/*
 * Declares a Retrofit endpoint that POSTs a TrainDataReq as the body to api/getTrainData. It emits
 * the wrapped TrainDataResp as an RxJava Observable.
 */
package com.bratetix.cpm.ui.trainingData

import com.bratetix.cpm.ui.trainingData.entity.TrainDataReq
import com.bratetix.cpm.ui.trainingData.entity.TrainDataResp
import com.dorrorel.lib.rx.data.Result
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

public interface TrainingDateService {

    @POST("api/getTrainData")
    fun getTrainData(@Body req: TrainDataReq): Observable<Result<TrainDataResp>>
}
