/*
 * Fills one image row sent by the doctor. The avatar is the fixed doctor resource, the date goes
 * into the text view, and the item's text field is loaded as the picture URI. The views are looked
 * up lazily through bindView. When data is null, the row keeps whatever it showed before.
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

class ConsultationImageDoctorHolder(var parent: ViewGroup) :
    BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_consultation_image_doctor, parent, false)) {
    private val mTvData by bindView<TextView>(R.id.tv_data)
    private val mSdvContent by bindView<SimpleDraweeView>(R.id.sdv_content)
    private val mSdv by bindView<SimpleDraweeView>(R.id.sdv)
    fun onBindView(
        data: ConsultationItemResp?,
        listener: PersonalConsultationAdapter.ConsultationClickListener, vararg args: Any
    ) {
        data?.apply {
            // The doctor's row shows the fixed doctor avatar, as the doctor's text row does.
            mSdv.setActualImageResource(R.mipmap.ic_doctor)
            mTvData.text = date
            // For this row type, the text field holds the address of the picture rather than
            // message text.
            mSdvContent.setImageURI(text)
        }
    }
}
