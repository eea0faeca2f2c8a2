/*
 * Sends the password change request and routes its outcome back to the view. onCreate registers
 * one restartable under changePwAction, and its factory builds the call from the shared
 * mChangePwReq object. changePw fills that object and then starts the action, so the fields are
 * always set before the request is built. A successful Result passes on the authorization from its
 * LoginResp, an unsuccessful one passes on its message, and a thrown error becomes a fixed
 * network-error string.
 */
package com.bratetix.cpm.ui.personalCenter.setting

import android.os.Bundle
import com.bratetix.cpm.R
import com.bratetix.cpm.ui.login.entity.LoginResp
import com.bratetix.cpm.ui.personalCenter.PersonalCenterServices
import com.bratetix.cpm.ui.personalCenter.setting.entity.ChangePwReq
import com.dorrorel.configuration.sGetApplicationContext
import com.dorrorel.core.network.RetrofitManager
import com.dorrorel.lib.rx.BasePresenter
import com.dorrorel.lib.rx.Strategy
import com.dorrorel.lib.rx.async
import com.dorrorel.lib.rx.data.Result
import io.reactivex.Observable
import io.reactivex.functions.BiConsumer
import nucleus5.presenter.Factory

class ModifyPasswordPresenter : BasePresenter<ModifyPasswordInteractor>() {

    /**
     * Id that ties the start call in changePw to the restartable registered in createRequest.
     */
    private val changePwAction = 2100
    /**
     * One request object is reused for every attempt; each changePw call overwrites all three
     * fields.
     */
    private val mChangePwReq = ChangePwReq()

    private val mService: PersonalCenterServices by lazy {
        RetrofitManager.getRetrofit().create(PersonalCenterServices::class.java)
    }

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        createRequest()
    }

    fun changePw(pw: String, pwNew: String, pwConfirm: String) {
        mChangePwReq.password = pw
        mChangePwReq.passwordNew = pwNew
        mChangePwReq.passwordConfirm = pwConfirm
        start(changePwAction)
    }

    private fun createRequest() {
        produce(
                changePwAction,
                Strategy.DELIVER_ONLY_ONCE,
                Factory<Observable<Result<LoginResp>>> {
                    // The factory reads mChangePwReq when the request is built, so it sends
                    // whatever values the latest changePw call stored.
                    async(mService.changePassword(mChangePwReq))
                },
                BiConsumer<ModifyPasswordInteractor, Result<LoginResp>> { interactor, result ->
                    if (result.isSuccessful) {
                        interactor.onChangePwSuccess(result.result?.authorization)
                    } else {
                        interactor.onChangePwFail(result.message)
                    }
                },
                BiConsumer<ModifyPasswordInteractor, Throwable> { interactor, e ->
                    interactor.onChangePwFail(sGetApplicationContext().getString(R.string.text_net_error))
                }
        )
    }

}
