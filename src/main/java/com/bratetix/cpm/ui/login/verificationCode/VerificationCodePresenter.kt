/*
 * Sends a request for an SMS verification code for a phone number and reports the outcome to the
 * attached VerificationCodeInteractor. onCreate registers the request under codeAction. sendSms
 * stores the number in the shared mReq before starting that action, so the factory sends the phone
 * that was set last.
 */
package com.bratetix.cpm.ui.login.verificationCode

import android.annotation.SuppressLint
import android.os.Bundle

import com.bratetix.cpm.R
import com.bratetix.cpm.ui.login.LoginService
import com.bratetix.cpm.ui.login.verificationCode.entity.VerificationCodeReq
import com.dorrorel.configuration.sGetApplicationContext
import com.dorrorel.core.network.RetrofitManager
import com.dorrorel.lib.rx.BasePresenter
import com.dorrorel.lib.rx.Strategy.DELIVER_ONLY_ONCE
import com.dorrorel.lib.rx.async

import io.reactivex.functions.BiConsumer

import nucleus5.presenter.Factory

class VerificationCodePresenter : BasePresenter<VerificationCodeInteractor>() {

    /**
     * Id that links start in sendSms to the registration made in createRequest; both must use this
     * same value.
     */
    private val codeAction = 2010

    private var mReq: VerificationCodeReq = VerificationCodeReq()

    private val mService: LoginService by lazy { RetrofitManager.retrofit.create(LoginService::class.java) }

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        createRequest()
    }


    fun sendSms(phone: String) {
        mReq.phone = phone
        start(codeAction)
    }

    @SuppressLint("CheckResult")
    private fun createRequest() {
        // A status of false or null counts as failure, and a missing message falls back to the
        // network error text; any error from the call itself always gets that text.
        produce(codeAction, DELIVER_ONLY_ONCE,
                Factory { async(mService.sendSms(mReq)) },
                BiConsumer { verificationCodeInteractor, result ->
                    if (result.status == true) {
                        verificationCodeInteractor.onSendSuccess()
                    } else {
                        verificationCodeInteractor.onSendFail(result.message
                                ?: sGetApplicationContext().getString(R.string.text_net_error))
                    }
                },
                BiConsumer { verificationCodeInteractor, _ ->
                    verificationCodeInteractor.onSendFail(sGetApplicationContext().getString(R.string.text_net_error))
                })
    }
}
