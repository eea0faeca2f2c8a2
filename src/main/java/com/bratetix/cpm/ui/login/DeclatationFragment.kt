/*
 * Shows a fixed page from the fragment_declatation layout and closes it when the back icon is
 * tapped. Other screens open it through the companion's open, which hands the class name to
 * FragmentContainerActivity. There is no presenter logic.
 */
package com.bratetix.cpm.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bratetix.cpm.R
import com.bratetix.cpm.base.BaseFragement
import com.bratetix.cpm.base.ContextHelper
import com.bratetix.cpm.base.FragmentContainerActivity
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick

import nucleus5.presenter.Presenter

class DeclatationFragment : BaseFragement<Presenter<Any>>() {
    private val mIvBack by bindView<ImageView>(R.id.iv_left)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.setContentView(R.layout.fragment_declatation, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setOnClick(mIvBack) {
            finish()
        }
    }


    companion object {

        fun open(context: ContextHelper) {
            // The bundle stays empty because the fragment reads no arguments.
            val bundle = Bundle()
            FragmentContainerActivity.open(context,
                    DeclatationFragment::class.java.name,
                    bundle,
                    BaseFragement.HORIZONTAL
            )
        }


    }


}
