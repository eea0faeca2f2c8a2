/*
 * Activity that hosts one fragment, chosen by class name, in the fragment_container layout, with
 * the ALPHA animation and swipe-back turned off; the companion openers are the entry points for
 * launching a fragment this way.
 */
package com.bratetix.cpm.ui.home

import android.os.Bundle
import com.bratetix.cpm.R
import com.bratetix.cpm.base.BaseFragement
import com.bratetix.cpm.base.ContextHelper
import com.bratetix.cpm.base.FragmentContainerActivity

class TranslucentActivity : FragmentContainerActivity() {

    companion object {
        fun open(helper: ContextHelper, fragmentName: String, args: Bundle) {
            // Both openers pass the same animation type, ALPHA, so opening with or without a result
            // behaves alike.
            open(helper, fragmentName, TranslucentActivity::class.java, args, BaseFragement.ALPHA)
        }

        /**
         * Same as open, but delivers a result to the caller under requestCode.
         */
        fun openForResult(helper: ContextHelper, requestCode: Int, className: String, args: Bundle) {
            openForResult(helper, requestCode, className, TranslucentActivity::class.java, args, BaseFragement.ALPHA)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSwipeBackEnable(false)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_container
    }
}
