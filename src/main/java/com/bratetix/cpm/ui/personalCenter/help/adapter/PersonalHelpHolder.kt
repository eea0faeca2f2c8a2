/*
 * Shows one help entry as a question row above an answer that can be folded away. The fold state
 * lives on the entry itself rather than the view, so it survives scrolling and rebinding. Tapping
 * the question row toggles the fold, and a click on the item view passes the entry to the
 * adapter's listener.
 */
package com.bratetix.cpm.ui.personalCenter.help.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.bratetix.cpm.R
import com.bratetix.cpm.ui.personalCenter.help.entity.HelpItemResp
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick

class PersonalHelpHolder(var parent: ViewGroup) :
    BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_personal_help, parent, false)) {
    private val mTvAnswer by bindView<TextView>(R.id.tv_answer)
    private val mTvQuestion by bindView<TextView>(R.id.tv_question)
    private val mLlQuestion by bindView<LinearLayout>(R.id.ll_question)
    private val mIvRight by bindView<ImageView>(R.id.iv_right)

    fun onBindView(data: HelpItemResp?, listener: PersonalHelpAdapter.HelpClickListener, vararg args: Any) {
        data?.let {
            mTvAnswer.text = data.answer
            mTvQuestion.text = data.question
            // Applying the stored state on every bind keeps a recycled view from showing the
            // previous entry's fold.
            updataAnswer(data.isCollapse)

            mLlQuestion.setOnClick(500) {
                // The flag is flipped on the data object, so the adapter's list still holds the
                // new state when this row is bound again.
                data.isCollapse = !data.isCollapse
                updataAnswer(data.isCollapse)
            }

            itemView.setOnClick(500) {
                listener.onHelpClick(data)
            }
        }
    }

    private fun updataAnswer(isCollapse: Boolean) {
        // Collapsed uses GONE so the answer gives up its space and the right icon shows; expanded
        // shows the answer and the down icon.
        if (isCollapse) {
            mTvAnswer.visibility = View.GONE
            mIvRight.setImageResource(R.mipmap.ic_right_white)
        } else {
            mTvAnswer.visibility = View.VISIBLE
            mIvRight.setImageResource(R.mipmap.ic_down_white)
        }
    }
}
