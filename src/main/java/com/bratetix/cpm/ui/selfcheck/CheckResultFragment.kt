/*
 * Shows a self-check score and remark inside a translucent activity and lets the user leave. open
 * packs both strings into the arguments and launches the fragment by class name. onCreate reads
 * them back, and onViewCreated writes them into the bound text views.
 */
package com.bratetix.cpm.ui.selfcheck

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bratetix.cpm.R
import com.bratetix.cpm.base.BaseFragement
import com.bratetix.cpm.base.ContextHelper
import com.bratetix.cpm.event.ChangeTabEvent
import com.bratetix.cpm.ui.home.TranslucentActivity
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick

import nucleus5.presenter.Presenter

import org.greenrobot.eventbus.EventBus

/**
 * 检查结果
 *
 */
class CheckResultFragment : BaseFragement<Presenter<*>>() {
    companion object {
        /**
         * open writes and onCreate reads with these keys, so both sides must use the same
         * spelling.
         */
        const val KEY_SCORE = "scroreKey"
        const val KEY_REMARK = "remarkKey"

        fun open(context: ContextHelper, score: String?, remark: String?) {
            val bundle = Bundle()
            bundle.putString(KEY_SCORE, score)
            bundle.putString(KEY_REMARK, remark)
            TranslucentActivity.open(
                context,
                CheckResultFragment::class.java.name,
                bundle
            )
        }
    }

    private var mScore: String? = null
    private var mRemark: String? = null
    private val mTvScore: TextView by bindView(R.id.tv_score)
    private val mTvCommnet: TextView by bindView(R.id.tv_comment)
    private val mTvGoHome: TextView by bindView(R.id.tv_go_home)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments are read before the view exists so that onViewCreated can show them; if
        // there are no arguments, both values stay null.
        mScore = arguments?.getString(KEY_SCORE)
        mRemark = arguments?.getString(KEY_REMARK)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return setContentView(R.layout.fragment_check_result, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mTvScore.text = mScore
        mTvCommnet.text = mRemark
        // The event asking for tab 0 is posted before finish, so subscribers can switch tabs while
        // this screen closes.
        mTvGoHome.setOnClick {
            EventBus.getDefault().post(ChangeTabEvent(0))
            finish()
        }
    }
}
