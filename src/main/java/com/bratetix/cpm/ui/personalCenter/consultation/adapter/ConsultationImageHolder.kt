/*
 * Fills one image row sent by the user. The avatar is read from the shared preference key
 * "userIcon", the date goes into the text view, and the item's text field is loaded as the picture
 * URI. When data is null, nothing is changed.
 */
package com.bratetix.cpm.ui.personalCenter.consultation.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.bratetix.cpm.R
import com.bratetix.cpm.ui.personalCenter.consultation.entity.ConsultationItemResp
import com.bratetix.cpm.utils.SharePreferenceUtil
import com.bratetix.cpm.utils.bindView
import com.facebook.drawee.view.SimpleDraweeView
import com.dorrorel.configuration.sGetApplicationContext

class ConsultationImageHolder(var parent: ViewGroup) :
    BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_consultation_image, parent, false)) {

    private val mTvData by bindView<TextView>(R.id.tv_data)
    private val mSdvContent by bindView<SimpleDraweeView>(R.id.sdv_content)
    private val mSdv by bindView<SimpleDraweeView>(R.id.sdv)

    fun onBindView(
        data: ConsultationItemResp?,
        listener: PersonalConsultationAdapter.ConsultationClickListener, vararg args: Any
    ) {
        data?.apply {
            // The preference is read on every bind, so a changed avatar appears as soon as rows
            // are bound again.
            val image: String? = SharePreferenceUtil.getStringValue(sGetApplicationContext(), "userIcon")
            mSdv.setImageURI(image)
            mTvData.text = date
            // As in the doctor's image row, text holds the picture's address here, not words.
            mSdvContent.setImageURI(text)
        }
    }
}
