/*
 * Callbacks through which PersonalCenterPresenter reports user info loading and photo upload
 * results to the view.
 */
package com.bratetix.cpm.ui.personalCenter

import com.bratetix.cpm.ui.personalCenter.entity.UserInfoResp

/**
 * 个人中心
 */
interface PersonalCenterInteractor {

    fun onSuccess(data: UserInfoResp?)

    fun onFail(msg: String)

    fun onUplaodFileSuccess(data: String?)

    fun onUploadImgFail(msg: String?)
}
