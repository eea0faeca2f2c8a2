/*
 * Callbacks through which HomePresenter reports banner and user info results, each as success or
 * failure.
 */
package com.bratetix.cpm.ui.home

import com.bratetix.cpm.ui.home.entity.HomeResp
import com.bratetix.cpm.ui.personalCenter.entity.UserInfoResp

interface HomeInteractor {
    fun onBannerSuccess(data: HomeResp?)

    fun onBannerFail(msg: String?)

    fun onPersonInfoSuccess(data: UserInfoResp?)

    fun onPersonInfoFail(msg: String?)
}
