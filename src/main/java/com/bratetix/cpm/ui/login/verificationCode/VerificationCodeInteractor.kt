/*
 * Callbacks through which the presenter reports the SMS send result.
 */
package com.bratetix.cpm.ui.login.verificationCode

interface VerificationCodeInteractor  {
    fun onSendSuccess()
    fun onSendFail(msg: String)
}
