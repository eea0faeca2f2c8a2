/*
 * Callbacks the password presenter uses to report a change request's outcome.
 */
package com.bratetix.cpm.ui.personalCenter.setting

interface ModifyPasswordInteractor {
    fun onChangePwFail(msg: String?)
    fun onChangePwSuccess(authorization: String?)
}
