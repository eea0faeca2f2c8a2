/*
 * Callbacks through which PerfectInfoPresenter reports profile and image upload outcomes.
 */
package com.bratetix.cpm.ui.login.perfectInfo

interface PerfectInfoInteractor {
    fun onInfoSuccess()

    fun onInfoFail(msg: String)

    fun onUploadImgFail(msg: String?)

    fun onUplaodFileSuccess(data: String?)
}
