/*
 * Loads self-check questions and submits answers through two requests that onCreate registers once
 * with produce. getQuestion and saveQuestion first write into the shared mQuestionReq or
 * mSaveQuestionReq and then call start with the matching id, so each factory sends whatever that
 * object holds at that moment. A successful Result goes to the view's success callback, a failed
 * one passes its message to the fail callback, and any thrown error becomes the generic network
 * error string.
 */
package com.bratetix.cpm.ui.selfcheck

import android.os.Bundle
import com.bratetix.cpm.R
import com.bratetix.cpm.ui.selfcheck.entity.AnswerReq
import com.bratetix.cpm.ui.selfcheck.entity.QuestionReq
import com.bratetix.cpm.ui.selfcheck.entity.SaveQuestionReq
import com.dorrorel.configuration.sGetApplicationContext
import com.dorrorel.core.network.RetrofitManager
import com.dorrorel.lib.rx.BasePresenter
import com.dorrorel.lib.rx.Strategy
import com.dorrorel.lib.rx.async
import io.reactivex.functions.BiConsumer
import nucleus5.presenter.Factory

class SelfCheckPresenter : BasePresenter<SelfCheckInteractor>() {
    /**
     * Each id links start to the request registered under the same id in createRequest.
     */
    private val questionAction = 2091
    private val saveQuestionAction = 2090

    //问题请求类型
    private var mQuestionReq: QuestionReq = QuestionReq()
    //提交请求类型
    private var mSaveQuestionReq: SaveQuestionReq = SaveQuestionReq()

    //自查服务
    private val mService: SelfCheckService by lazy {
        RetrofitManager.retrofit.create(SelfCheckService::class.java)
    }

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        // Registration has to happen here, before getQuestion or saveQuestion can call start.
        createRequest()
    }

    /**
     * 获取问题
     */
    fun getQuestion(type: String?) {
        // A null type keeps the previous questionType, so the last type is fetched again.
        type?.let { mQuestionReq.questionType = it }
        start(questionAction)
    }

    /**
     * 保存问题
     */
    fun saveQuestion(answers: MutableList<AnswerReq>, advice : String) {
        mSaveQuestionReq.data = answers
        // position reuses the type from the last getQuestion call, and stays null if no type was
        // ever set.
        mSaveQuestionReq.position = mQuestionReq.questionType
        mSaveQuestionReq.remarks = advice
        start(saveQuestionAction)
    }
    private fun createRequest() {
        // A failed Result whose message is null calls neither callback.
        produce(questionAction, Strategy.DELIVER_ONLY_ONCE,
            Factory {
                // mQuestionReq is read when the factory runs, not when it is registered.
                mService.getQuestion(mQuestionReq).async()
            }, BiConsumer { instance, result ->
                if (result.isSuccessful) {
                    //请求成功
                    instance.onSuccess(result.result)
                } else {
                    //请求失败
                    result?.message?.let { instance.onFail(it) }
                }
            }, BiConsumer { instance, throwable ->
                instance.onFail(sGetApplicationContext().getString(R.string.text_net_error))
            })
        produce(saveQuestionAction, Strategy.DELIVER_ONLY_ONCE,
            Factory {
                mService.saveQuestion(mSaveQuestionReq).async()
            }, BiConsumer { instance, result ->
                if (result.isSuccessful) {
                    //请求成功
                    instance.onSaveQuestionSuccess(result.result)
                } else {
                    //请求失败
                    result?.message?.let { instance.onSaveQuestionFail(it) }
                }
            }, BiConsumer { instance, throwable ->
                instance.onSaveQuestionFail(sGetApplicationContext().getString(R.string.text_net_error))
            })
    }
}
