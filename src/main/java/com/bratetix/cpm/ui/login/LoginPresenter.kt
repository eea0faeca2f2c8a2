/*
 * Runs the login network call for LoginFragment. onCreate registers a request under the
 * loginAction id. login later fills the shared mLoginReq and starts that id. The result is routed
 * to onLoginSuccess or onLoginFail on the attached interactor.
 */
package com.bratetix.cpm.ui.login

import android.os.Bundle

import com.bratetix.cpm.R
import com.bratetix.cpm.ui.login.entity.LoginReq
import com.dorrorel.core.network.RetrofitManager
import com.dorrorel.configuration.sGetApplicationContext
import com.dorrorel.lib.rx.BasePresenter
import com.dorrorel.lib.rx.Strategy
import com.dorrorel.lib.rx.async

import io.reactivex.functions.BiConsumer

import nucleus5.presenter.Factory

class LoginPresenter : BasePresenter<LoginInteractor>() {

    /**
     * The same id is passed to produce and start; changing one without the other would leave login
     * with nothing registered to start.
     */
    private val loginAction = 2021
    private var mLoginReq = LoginReq()
    /**
     * The service is created on first use, when the Factory first runs.
     */
    private val mService: LoginService by lazy { RetrofitManager.getRetrofit().create(LoginService::class.java) }

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        // Registration must happen here, before any login call starts the action.
        createRequest()
    }

    fun login(name: String, password: String) {
        mLoginReq.loginName = name
        mLoginReq.password = password

        // The Factory reads mLoginReq when it runs, so the values just set are the ones sent.
        start(loginAction)
    }

    fun getLoginInfo(): LoginReq {
        // Returns the live request object, not a copy, so callers see the last submitted values.
        return mLoginReq
    }

    private fun createRequest() {

        produce(
                loginAction,
                Strategy.DELIVER_ONLY_ONCE,
                Factory {
                    mService
                            .login(mLoginReq)
                            .async()
                },
                BiConsumer { interactor, result ->
                    if (result.isSuccessful) {
                        // A successful wrapper may still carry a null result, which onLoginSuccess
                        // handles.
                        interactor.onLoginSuccess(result.result)
                    } else {
                        interactor.onLoginFail(result.message)
                    }

                },
                BiConsumer { interactor, throwable ->
                    interactor.onLoginFail(sGetApplicationContext().getString(R.string.text_net_error))

                })

    }

}
