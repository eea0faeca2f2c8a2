/*
 * Callbacks through which the presenter reports a help-list load's data or failure message.
 */
package com.bratetix.cpm.ui.personalCenter.help

import com.bratetix.cpm.ui.personalCenter.help.entity.HelpItemResp

interface PersonalHelpInteractor {

    fun onHelpSuccess(data: List<HelpItemResp>?)

    fun onHelpFail(msg: String?)
}
