/*
 * Drives the consultation message list. Each item's getItemType picks one of four holder classes
 * in onCreateDefViewHolder. convert then checks the type again, along with the holder's class,
 * before calling that holder's onBindView with the shared listener. refeshData replaces the whole
 * list, while addSingle appends a single new message.
 */
package com.bratetix.cpm.ui.personalCenter.consultation.adapter

import android.view.ViewGroup

import com.chad.library.adapter.base.BaseViewHolder
import com.bratetix.cpm.ui.home.adapter.EmptyHolder
import com.bratetix.cpm.ui.personalCenter.consultation.entity.ConsultationItemResp
import com.bratetix.cpm.ui.personalCenter.consultation.entity.ITEM_TYPE_IMAGE
import com.bratetix.cpm.ui.personalCenter.consultation.entity.ITEM_TYPE_IMAGE_DOCTOR
import com.bratetix.cpm.ui.personalCenter.consultation.entity.ITEM_TYPE_TEXT
import com.bratetix.cpm.ui.personalCenter.consultation.entity.ITEM_TYPE_TEXT_DOCTOR
import com.bratetix.cpm.ui.personalCenter.help.entity.HelpItemResp
import com.dorrorel.widgets.recycleview.adapter.LoadMoreAdapter

class PersonalConsultationAdapter(private val listener: ConsultationClickListener, data: MutableList<ConsultationItemResp>?) : LoadMoreAdapter<ConsultationItemResp, BaseViewHolder>(data) {

    /**
     * Clears and refills the existing backing list instead of swapping it, so the base adapter
     * keeps the same reference, then redraws every row.
     */
    fun refeshData(list: List<ConsultationItemResp>) {
        mData.clear()
        mData.addAll(list)
        notifyDataSetChanged()
    }

    fun addSingle(item: ConsultationItemResp) {
        mData.add(item)
        // When there is more than one item, only the new last position is announced; with size 5
        // this calls notifyItemInserted(4). For the very first item the whole set is redrawn.
        if (mData.size > 1) {
            notifyItemInserted(mData.size - 1)
        } else {
            notifyDataSetChanged()
        }
    }

    /**
     * A view type outside the four message constants gets an EmptyHolder.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            ITEM_TYPE_TEXT_DOCTOR -> ConsultationTextDoctorHolder(parent)
            ITEM_TYPE_TEXT -> ConsultationTextHolder(parent)
            ITEM_TYPE_IMAGE_DOCTOR -> ConsultationImageDoctorHolder(parent)
            ITEM_TYPE_IMAGE -> ConsultationImageHolder(parent)
            else -> EmptyHolder(parent)
        }
    }

    /**
     * The is-checks mean a holder of a different class is skipped, leaving that row unbound
     * instead of failing on a cast.
     */
    override fun convert(helper: BaseViewHolder?, item: ConsultationItemResp) {
        when (item.itemType) {
            ITEM_TYPE_TEXT_DOCTOR -> if (helper is ConsultationTextDoctorHolder) helper.onBindView(item, listener)
            ITEM_TYPE_TEXT -> if (helper is ConsultationTextHolder) helper.onBindView(item, listener)
            ITEM_TYPE_IMAGE_DOCTOR -> if (helper is ConsultationImageDoctorHolder) helper.onBindView(item, listener)
            ITEM_TYPE_IMAGE -> if (helper is ConsultationImageHolder) helper.onBindView(item, listener)
            else -> {
            }
        }
    }

    /**
     * A single instance is handed to every holder's onBindView.
     */
    interface ConsultationClickListener {
        fun onImageClick(data: HelpItemResp)
    }
}
