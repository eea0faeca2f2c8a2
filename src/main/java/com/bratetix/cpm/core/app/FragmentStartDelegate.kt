/*
 * Runs navigation on one SupportFragment: plain starts go to the fragment, and child starts go to
 * its support delegate. A result start remembers the requesting fragment. When the owner forwards
 * a result through onFragmentResult, it is delivered to that requester. Only the latest requester
 * is kept, so two result starts before any result route it to the second requester.
 */
package com.bratetix.cpm.core.app

import android.os.Bundle

import com.bratetix.cpm.core.exception.UnsupportMethodException

import java.lang.ref.SoftReference

import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportFragment

class FragmentStartDelegate(supportFragment: SupportFragment) : IStart{

    private val supportFragment = supportFragment
    /**
     * Soft, so the requester can still be collected; if it is, the result is silently dropped.
     */
    private var ref: SoftReference<ISupportFragment>? = null

    override fun start(to: ISupportFragment) {
        supportFragment.start(to)
    }

    override fun startForResult(from: ISupportFragment, to: ISupportFragment, requestCode: Int) {
        ref = SoftReference<ISupportFragment>(from)
        supportFragment.startForResult(to, requestCode)
    }

    override fun startWithPop(to: ISupportFragment) {
        supportFragment.startWithPop(to)
    }

    override fun start(to: ISupportFragment, launchMode: Int) {
        // Launch modes are only accepted through ActivityStartDelegate; this overload always
        // throws.
        throw UnsupportMethodException("FragmentStartDelegate不支持使用launchMode\n如果确定要使用该操作，请使用ActivityStartDelegate。")
    }

    override fun startChild(to: ISupportFragment) {
        supportFragment.getSupportDelegate().startChild(to)
    }

    override fun startChild(to: ISupportFragment, launchMode: Int) {
        supportFragment.getSupportDelegate().startChild(to, launchMode)
    }

    override fun startChildForResult(from: ISupportFragment, to: ISupportFragment, requestCode: Int) {
        ref = SoftReference<ISupportFragment>(from)
        supportFragment.getSupportDelegate().startChildForResult(to, requestCode)
    }

    override fun startChildWithPop(to: ISupportFragment) {
        supportFragment.getSupportDelegate().startChildWithPop(to)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        val fragment = ref?.get()
        // Skipping the owner matters because the owner's onFragmentResult calls into this method.
        // Delivering to it would re-enter here before the reference is cleared and recurse without
        // end.
        if (fragment != null && fragment != supportFragment) {
            fragment.onFragmentResult(requestCode, resultCode, data)
        }
        // Cleared after delivery so a later unrelated result is not routed to the same requester.
        ref?.clear()
    }
}
