/*
 * Result callbacks for password setting, SMS sending and registration requests.
 */
package com.bratetix.cpm.ui.login.password

interface PasswordInteractor {
    fun onSetPWSuccess()
    fun onSetPWFail(msg: String)
    fun onSendSuccess()
    fun onSendFail(msg: String)
    fun onRegisterSuccess(authorization: String?)
}
