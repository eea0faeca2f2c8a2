/*
 * Drives the app from a cold start through its host. Each test either sets the stored "showGuide"
 * flag or leaves it unset, launches, and advances 2100 ms so the start has routed a fragment into
 * R.id.fragment_container. With no stored flag the guide opens, and leaving its last page stores
 * false and shows the login screen. A stored false leads straight to login.
 */
package com.bratetix.cpm

import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.TextView
import com.bratetix.cpm.host.Host
import com.bratetix.cpm.ui.guide.GuideFragment
import com.bratetix.cpm.ui.login.LoginFragment
import com.bratetix.cpm.utils.SharePreferenceUtil
import com.bratetix.cpm.utils.resetClickTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The start's routing, and the guide. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val host = Host()

    /**
     * The cast assumes the top activity is a FragmentActivity, so a start that routed elsewhere
     * fails here with a ClassCastException.
     */
    private fun shownFragment() =
            (host.top() as FragmentActivity).supportFragmentManager.findFragmentById(R.id.fragment_container)

    @Test
    fun firstLaunchShowsTheGuideThenItsLastPageLeadsToLogin() {
        host.launch()
        host.advance(2100)
        val guide = shownFragment() as GuideFragment
        val pager = guide.view!!.findViewById<ViewPager>(R.id.vp_guidance)
        assertEquals(3, pager.adapter!!.count)
        // Turns to pages 1 and 2 in order, settling after each, so the last of the three pages is
        // current before its login buttons are looked up.
        for (page in 1..2) {
            pager.currentItem = page
            host.settle()
        }
        // only the last page shows its login button
        val login = (0 until pager.childCount).map { pager.getChildAt(it).findViewById<TextView>(R.id.tv_login) }
                .single { it.visibility == View.VISIBLE }
        resetClickTime() // the app's tap guard counts real time across the whole test run
        login.performClick()
        host.settle()
        assertTrue(shownFragment() is LoginFragment)
        // Exactly one activity is left running once the login screen shows.
        assertEquals(1, host.activities().size)
        // Passing true as the default makes a missing value fail this check, so leaving through
        // the login button must have stored false.
        assertFalse(SharePreferenceUtil.getBooleanValue(RuntimeEnvironment.getApplication(), "showGuide", true))
    }

    @Test
    fun theGuideMadeAnewOnItsLastPageStillPagesBackToItsFirst() {
        host.launch()
        host.advance(2100)
        for (page in 1..2) {
            (shownFragment() as GuideFragment).view!!.findViewById<ViewPager>(R.id.vp_guidance).currentItem = page
            host.settle()
        }
        // Recreation happens with page 2, the last, current, and the next assertion checks that
        // the pager comes back on that same page.
        host.recreate()
        val pager = (shownFragment() as GuideFragment).view!!.findViewById<ViewPager>(R.id.vp_guidance)
        assertEquals(2, pager.currentItem)
        for (page in 1 downTo 0) {
            pager.currentItem = page
            host.settle()
        }
        // Reads the title of every page view the pager holds after paging back to 0; together they
        // must be the first two pages' titles, so pages rebuilt after recreation show their own
        // text.
        val titles = (0 until pager.childCount).map { pager.getChildAt(it).findViewById<TextView>(R.id.tv_tittle).text.toString() }
        val app = RuntimeEnvironment.getApplication()
        assertEquals(setOf(app.getString(R.string.text_guide_tittle_1), app.getString(R.string.text_guide_tittle_2)), titles.toSet())
    }

    @Test
    fun withTheGuideSeenAndNoStoredLoginTheLoginScreenOpens() {
        SharePreferenceUtil.setValue(RuntimeEnvironment.getApplication(), "showGuide", false)
        host.launch()
        host.advance(2100)
        assertTrue(shownFragment() is LoginFragment)
    }
}
