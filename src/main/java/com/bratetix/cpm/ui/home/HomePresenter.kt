/*
 * Wires the home screen's two network calls into BasePresenter: createRequest registers each one
 * under an action id during onCreate, and getBanner or getUserInfo later starts it by that id.
 * Each response goes to the HomeInteractor success callback when the result reports success, and
 * otherwise to the matching failure callback. A thrown error becomes the localized network error
 * text.
 */
package com.bratetix.cpm.ui.home

import android.os.Bundle
import com.bratetix.cpm.R
import com.bratetix.cpm.ui.home.entity.WeatherReq
import com.bratetix.cpm.ui.personalCenter.entity.EmptyReq
import com.dorrorel.configuration.sGetApplicationContext
import com.dorrorel.core.network.RetrofitManager
import com.dorrorel.lib.rx.BasePresenter
import com.dorrorel.lib.rx.Strategy
import com.dorrorel.lib.rx.async

class HomePresenter : BasePresenter<HomeInteractor>() {

    /**
     * Action ids only need to be distinct; they tie each start call to its produce registration.
     */
    private val bannerAction = 90
    private val userInfoAction = 92

    private val mEmptyReq = EmptyReq()
    /**
     * Reused request object; getBanner sets its city before starting, and the request factory
     * reads it when the call runs.
     */
    private val mWeatherReq = WeatherReq()
    /**
     * 获取接口
     */
    private val mService by lazy {
        RetrofitManager.retrofit.create(HomeService::class.java)
    }

    override fun onCreate(savedState: Bundle?) {
        super.onCreate(savedState)
        createRequest()
    }

    fun getBanner(city: String?) {
        // A null city falls back to a fixed default city name.
        mWeatherReq.cityName = city ?: "北京"
        start(bannerAction)
    }

    fun getUserInfo() {
        start(userInfoAction)
    }

    private fun createRequest() {

        //首页请求
        produce(bannerAction, Strategy.DELIVER_ONLY_ONCE, { mService.getBanner(mWeatherReq).async() },
                { interactor, result ->
                    if (result.isSuccessful) {
                        interactor.onBannerSuccess(result.result)
                    } else {
                        interactor.onBannerFail(result.message)
                    }
                },
                { interactor, _ ->
                    interactor.onBannerFail(sGetApplicationContext().getString(R.string.text_net_error))
                })

        //获取个人信息
        produce(userInfoAction, Strategy.DELIVER_ONLY_ONCE, { mService.getUserInfo(mEmptyReq).async() },
                { interactor, result ->
                    if (result.isSuccessful)
                        interactor.onPersonInfoSuccess(result.result)
                    else
                        interactor.onPersonInfoFail(result.message)
                },
                { interactor, _ ->
                    interactor.onPersonInfoFail(sGetApplicationContext().getString(R.string.text_net_error))
                })

    }
}
