/*
 * Callbacks through which LoginPresenter delivers a login's result to the screen.
 */
package com.bratetix.cpm.ui.login

import com.bratetix.cpm.ui.login.entity.LoginResp

interface LoginInteractor {

    fun onLoginSuccess(data: LoginResp?)
    fun onLoginFail(msg: String?)
}
