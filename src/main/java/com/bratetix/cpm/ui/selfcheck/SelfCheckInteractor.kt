/*
 * Callbacks through which the presenter reports the results of loading questions and saving
 * answers to the view.
 */
package com.bratetix.cpm.ui.selfcheck

import com.bratetix.cpm.ui.selfcheck.entity.QuestionResp
import com.bratetix.cpm.ui.selfcheck.entity.SaveQuestionResp

interface SelfCheckInteractor {
    fun onSuccess(data: List<QuestionResp>?)

    fun onFail(msg: String)

    fun onSaveQuestionSuccess(data: SaveQuestionResp?)

    fun onSaveQuestionFail(msg: String?)
}
