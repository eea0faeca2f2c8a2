/*
 * Forwards each start call to the start delegate of the activity's current top fragment, which is
 * looked up again on every call. Child starts and onFragmentResult are not overridden, so the
 * IStart defaults throw UnsupportMethodException.
 */
package com.bratetix.cpm.core.app

import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.SupportActivity

class ActivityStartDelegate(supportActivity: SupportActivity) : IStart {

    private val supportActivity = supportActivity

    /**
     * 目前Start指的目标位置为当前活动可现实的Fragment
     */

    override fun start(to: ISupportFragment) {
        getTopStartDelegate().start(to)
    }

    override fun startForResult(from: ISupportFragment, to: ISupportFragment, requestCode: Int) {
        getTopStartDelegate().startForResult(from, to, requestCode)
    }

    override fun startWithPop(to: ISupportFragment) {
        getTopStartDelegate().startWithPop(to)
    }

    override fun start(to: ISupportFragment, launchMode: Int) {
        // If the top fragment's delegate is a FragmentStartDelegate, this call throws there.
        getTopStartDelegate().start(to, launchMode)
    }

    private fun getTopStartDelegate(): IStart {
        // A null top fragment, or one that does not implement IStartHelper, makes this cast throw.
        return (supportActivity.topFragment as IStartHelper).getStartDelegate()
    }
}
