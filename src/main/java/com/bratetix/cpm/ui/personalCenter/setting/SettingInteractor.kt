/*
 * Callbacks the settings presenter uses to report whether logout succeeded.
 */
package com.bratetix.cpm.ui.personalCenter.setting

interface SettingInteractor {
    fun onLogoutSuccess()
    fun onLogoutFail(msg: String?)
}
