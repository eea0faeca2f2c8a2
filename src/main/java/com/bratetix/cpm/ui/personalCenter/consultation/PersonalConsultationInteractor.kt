/*
 * The presenter reports results to the screen through these callbacks, one success and one failure
 * each for loading the history, saving a message and uploading an image.
 */
package com.bratetix.cpm.ui.personalCenter.consultation

import com.bratetix.cpm.ui.personalCenter.consultation.entity.ConsultationItemResp

interface PersonalConsultationInteractor {
    fun onConsultationSuccess(data: MutableList<ConsultationItemResp>?)
    fun onConsultationFail(msg: String?)
    fun onSaveConsultationSuccess()
    fun onSaveConsultationFail(msg: String?)
    fun onUplaodFileSuccess(data: String?)
    fun onUploadImgFail(msg: String?)
}
