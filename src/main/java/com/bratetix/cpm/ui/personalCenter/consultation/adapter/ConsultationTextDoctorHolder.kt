/*
 * Fills one text row sent by the doctor. The avatar is the fixed doctor resource, and the item's
 * date and text are shown as plain strings. It takes the same item type as the image rows; the
 * only difference is that text is displayed as words instead of being loaded as a URI. When data
 * is null, the row is left as it was.
 */
package com.bratetix.cpm.ui.personalCenter.consultation.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.bratetix.cpm.R
import com.bratetix.cpm.ui.personalCenter.consultation.entity.ConsultationItemResp
import com.bratetix.cpm.utils.bindView
import com.facebook.drawee.view.SimpleDraweeView

class ConsultationTextDoctorHolder(var parent: ViewGroup) :
    BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_consultation_text_doctor, parent, false)) {
    private val mTvData by bindView<TextView>(R.id.tv_data)
    private val mTvContent by bindView<TextView>(R.id.tv_content)
    private val mSdv by bindView<SimpleDraweeView>(R.id.sdv)
    fun onBindView(
        data: ConsultationItemResp?,
        listener: PersonalConsultationAdapter.ConsultationClickListener, vararg args: Any
    ) {
        data?.apply {
            mSdv.setActualImageResource(R.mipmap.ic_doctor)
            mTvData.text = date
            // In this row type, text is the message body itself.
            mTvContent.text = text
        }
    }
}
