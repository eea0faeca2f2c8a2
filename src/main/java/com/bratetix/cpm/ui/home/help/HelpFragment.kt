/*
 * Shows a help screen inside TranslucentActivity and wires its taps. The companion open passes
 * this class's qualified name as a tag, along with an empty Bundle, so the fragment gets no
 * arguments. onCreateView inflates fragment_help. onViewCreated then makes a tap on the content
 * area call finish(), while taps on the bottom bar run an empty handler.
 */
package com.bratetix.cpm.ui.home.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.bratetix.cpm.R
import com.bratetix.cpm.base.BaseFragement
import com.bratetix.cpm.base.ContextHelper
import com.bratetix.cpm.ui.home.TranslucentActivity
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick

import nucleus5.presenter.Presenter

class HelpFragment : BaseFragement<Presenter<*>>() {

    companion object {

        fun open(context: ContextHelper): Unit {
            val tag = HelpFragment::class.java.name
            // Left empty because the help screen reads no arguments.
            val bundle = Bundle()

            TranslucentActivity.open(context, tag, bundle)
        }
    }

    private val mRlContent by bindView<RelativeLayout>(R.id.rl_content)
    private val mLlBottom by bindView<LinearLayout>(R.id.ll_bottom)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return setContentView(R.layout.fragment_help, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mRlContent.setOnClick(10) { finish() }
        mLlBottom.setOnClick(10) {}
    }

}
