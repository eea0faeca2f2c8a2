/*
 * Runs the settings screen's logout request. onCreate registers the request under logoutAction,
 * and logout later starts it by that same id, so registration has to come first. The request sends
 * an empty body through the Retrofit service, which is created lazily. A successful result calls
 * onLogoutSuccess on the interactor, while a failed result or an error calls onLogoutFail with a
 * message.
 */
package com.bratetix.cpm.ui.personalCenter.setting

import android.os.Bundle

import com.bratetix.cpm.R
import com.bratetix.cpm.ui.personalCenter.PersonalCenterServices
import com.bratetix.cpm.ui.personalCenter.entity.EmptyReq
import com.dorrorel.configuration.sGetApplicationContext
import com.dorrorel.core.network.RetrofitManager
import com.dorrorel.lib.rx.BasePresenter
import com.dorrorel.lib.rx.Strategy
import com.dorrorel.lib.rx.async

class SettingPresenter : BasePresenter<SettingInteractor>() {
    /**
     * Id shared by produce and start: logout reaches the registered request only if both use this
     * value.
     */
    private val logoutAction = 2101

    private val mEmptyReq = EmptyReq()

    private val mService: PersonalCenterServices by lazy { RetrofitManager.retrofit.create(PersonalCenterServices::class.java) }

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        createRequest()
    }

    /**
     * 退出登录
     */
    fun logout() {
        start(logoutAction)
    }

    private fun createRequest() {
        produce(
                logoutAction,
                Strategy.DELIVER_ONLY_ONCE,
                {
                    mService.logout(mEmptyReq).async()
                },
                { interactor, result ->
                    if (result.isSuccessful) {
                        interactor.onLogoutSuccess()
                    } else {
                        interactor.onLogoutFail(result.message)
                    }
                },
                { interactor, error ->
                    interactor.onLogoutFail(sGetApplicationContext().getString(R.string.text_net_error))
                }
        )

    }
}
