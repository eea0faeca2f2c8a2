/*
 * Binds one user-sent text message row. It inflates the row layout, finds its three views lazily
 * on first use, and on bind fills in the avatar, date and text.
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

class ConsultationTextHolder(var parent: ViewGroup) : BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_consultation_text, parent, false)) {

    private val mTvData by bindView<TextView>(R.id.tv_data)
    private val mTvContent by bindView<TextView>(R.id.tv_content)
    private val mSdv by bindView<SimpleDraweeView>(R.id.sdv)

    /**
     * A null item returns without touching the views, so the row keeps whatever a previous bind
     * set.
     */
    fun onBindView(data: ConsultationItemResp?, listener: PersonalConsultationAdapter.ConsultationClickListener, vararg args: Any) {
        data?.run {
            val appContext = sGetApplicationContext()
            // The avatar comes from the stored "userIcon" preference rather than from the item, so
            // every user text row shows the same picture.
            val userIcon = SharePreferenceUtil.getStringValue(appContext, "userIcon")
            mSdv.setImageURI(userIcon)
            mTvData.text = date
            mTvContent.text = text
        }
    }
}
