/*
 * Runs three network requests for the password screen: sending an SMS code, setting a password and
 * registering. The public methods copy user input into long-lived request objects, then call start
 * with an action id. Each id is registered in onCreate through produce, with a factory that builds
 * the call from the current request object and handlers that report to the attached
 * PasswordInteractor.
 */
package com.bratetix.cpm.ui.login.password

import android.os.Bundle

import com.bratetix.cpm.R
import com.bratetix.cpm.ui.login.LoginService
import com.bratetix.cpm.ui.login.password.entity.PasswordReq
import com.bratetix.cpm.ui.login.password.entity.RegisterReq
import com.bratetix.cpm.ui.login.verificationCode.entity.VerificationCodeReq
import com.dorrorel.configuration.sGetApplicationContext
import com.dorrorel.core.network.RetrofitManager
import com.dorrorel.lib.rx.BasePresenter
import com.dorrorel.lib.rx.Strategy
import com.dorrorel.lib.rx.async

import io.reactivex.functions.BiConsumer

import nucleus5.presenter.Factory

class PasswordPresenter : BasePresenter<PasswordInteractor>() {
    /**
     * Action ids that link each start call to the matching produce registration, so they must stay
     * distinct.
     */
    private val setPwAction = 2000
    private val registerAction = 2001
    private val codeAction = 2010
    /**
     * Request bodies are reused and changed in place, and each factory reads them only when it
     * runs, so the values set just before start are what gets sent.
     */
    private var mReq: VerificationCodeReq = VerificationCodeReq()
    private val mPasswordReq = PasswordReq()
    private val mRegisterReq = RegisterReq()
    /**
     * Service is built from the shared Retrofit instance on first use.
     */
    private val mService: LoginService by lazy {
        RetrofitManager.retrofit.create(LoginService::class.java)
    }

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        // Registers all three actions, so later start calls have a factory and handlers.
        createRequest()
    }

    fun sendSms(phone: String) {
        mReq.phone = phone
        // The phone is also copied into the password request, though setPw overwrites it.
        mPasswordReq.phone = phone
        start(codeAction)
    }

    fun setPw(phone: String, code: String, pw: String, pwConfirm: String) {
        mPasswordReq.phone = phone
        mPasswordReq.no = code
        mPasswordReq.password = pw
        mPasswordReq.passwordConfirm = pwConfirm
        start(setPwAction)
    }

    fun register(phone: String, code: String, password: String) {
        mRegisterReq.phone = phone
        mRegisterReq.no = code
        mRegisterReq.password = password
        start(registerAction)
    }

    private fun createRequest() {
        // The third argument handles responses; the fourth handles any thrown error, which always
        // maps to the generic network error text.
        produce(setPwAction, Strategy.DELIVER_ONLY_ONCE, Factory {
            mService.setPw(mPasswordReq).async()
        }, BiConsumer { interactor, result ->
            if (result.isSuccessful) {
                interactor.onSetPWSuccess()
            } else {
                // A failed response with a null message triggers no callback.
                result.message?.let { msg ->
                    interactor.onSetPWFail(msg)
                }
            }
        }, BiConsumer { interactor, e ->
            interactor.onSetPWFail(sGetApplicationContext().getString(R.string.text_net_error))
        })
        produce(registerAction, Strategy.DELIVER_ONLY_ONCE, Factory {
            mService.register(mRegisterReq).async()
        }, BiConsumer { interactor, result ->
            if (result.isSuccessful) {
                interactor.onRegisterSuccess(result.result?.authorization)
            } else {
                // Registration failures reuse onSetPWFail, since the interface has no
                // register-specific failure callback.
                result.message?.let { msg ->
                    interactor.onSetPWFail(msg)
                }
            }
        }, BiConsumer { interactor, e ->
            interactor.onSetPWFail(sGetApplicationContext().getString(R.string.text_net_error))
        })
        produce(codeAction, Strategy.DELIVER_ONLY_ONCE, Factory {
            mService.sendSms(mReq).async()
        }, BiConsumer { interactor, result ->
            if (result.status == true) {
                interactor.onSendSuccess()
            } else {
                interactor.onSendFail(result.message
                        ?: sGetApplicationContext().getString(R.string.text_net_error))
            }
        }, BiConsumer { interactor, e ->
            interactor.onSendFail(sGetApplicationContext().getString(R.string.text_net_error))
        })
    }
}
