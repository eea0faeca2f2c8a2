/*
 * Declares two POST endpoints for Retrofit. Each one sends its request object as the body and
 * emits a Result wrapper, which the presenter checks with isSuccessful before reading result.
 */
package com.bratetix.cpm.ui.selfcheck

import com.bratetix.cpm.ui.selfcheck.entity.QuestionReq
import com.bratetix.cpm.ui.selfcheck.entity.QuestionResp
import com.bratetix.cpm.ui.selfcheck.entity.SaveQuestionReq
import com.bratetix.cpm.ui.selfcheck.entity.SaveQuestionResp
import com.dorrorel.lib.rx.data.Result
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface SelfCheckService {

    @POST("api/getQuestion")
    fun getQuestion(@Body req: QuestionReq): Observable<Result<List<QuestionResp>>>

    @POST("api/saveQuestion")
    fun saveQuestion(@Body req: SaveQuestionReq): Observable<Result<SaveQuestionResp>>

}
