/*
 * Robolectric tests that put widgets of the package into a set-up FragmentActivity and check what
 * they show or report. The main looper is driven by hand: show makes a view the content and runs
 * due work, and idle moves the looper clock forward so delayed posts, fades and autoplay steps run
 * at chosen times. JUnit makes a fresh test instance per test, so each test gets its own activity.
 * The pager tests use a loop over three fragment pages with a copy of one page at each end.
 */
package com.dorrorel.widgets

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bratetix.cpm.R
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.dorrorel.widgets.layout.MultiStateLayout
import com.dorrorel.widgets.layout.PlaceHolderView
import com.dorrorel.widgets.recycleview.ILoadMoreListener
import com.dorrorel.widgets.recycleview.adapter.LoadMoreAdapter
import com.dorrorel.widgets.recycleview.view.LoadMoreRecyclerView
import com.dorrorel.widgets.vp.LoopViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Widgets on paths that no screen of the app takes today, each in an activity of the app's setup. */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    /**
     * setup() takes the activity through creation to resumed and visible, so views set as its
     * content are attached to a window.
     */
    private val activity: FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    /**
     * With 0 only work already due runs; a positive value advances the clock that far and runs
     * every post due within it.
     */
    private fun idle(millis: Long = 0) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

    private fun show(view: View): View = view.also { activity.setContentView(it); idle() }

    @Test
    fun linksSetInCodeAreShownAsLinksWithTheirImagesAndReportTheirTaps() {
        val view = LinksClickableTextView(activity)
        val taps = mutableListOf<String>()
        val listener = LinksClickableTextView.SpanClickListener { _, _, url -> taps += url }
        show(view)
        // There is no assertion here; the test only needs the call to return without throwing.
        view.setSpanClickListener(listener) // no text yet: nothing to attach it to

        view.setText("Read <a href='u1'>terms</a>", listener)
        // The anchor tag is expected to vanish from the shown text, leaving only its label.
        assertEquals("Read terms", view.text.toString())
        tapLink(view)

        view.setText("Read <a href='u2'>terms</a>", listOf(R.drawable.shape_dot_normal), listener)
        // With one drawable the text must begin with the literal #%0%# and two spaces, and carry
        // exactly one image span.
        assertEquals("#%0%#  Read terms", view.text.toString())
        assertEquals(1, (view.text as Spanned).getSpans(0, view.text.length, CenteredImageSpan::class.java).size)
        tapLink(view)
        // u1 comes from the first text and u2 from the second, so each link reports its own href,
        // in tap order.
        assertEquals(listOf("u1", "u2"), taps)
    }

    /**
     * single() fails if the text holds no link or more than one, so each tap also checks that new
     * text left just one ClickableSpan; onClick is called directly instead of through a touch.
     */
    private fun tapLink(view: LinksClickableTextView) =
            (view.text as Spanned).getSpans(0, view.text.length, ClickableSpan::class.java).single().onClick(view)

    @Test
    fun aStateSetWithoutFadeIsKeptWhenAnEarlierFadeEnds() {
        val msl = show(LayoutInflater.from(activity).inflate(R.layout.fragment_train_summary, null))
                .findViewById<MultiStateLayout>(R.id.msl)!!
        msl.setState(MultiStateLayout.STATE_CONTENT, true)
        msl.setState(MultiStateLayout.STATE_LOADING)
        // 2000 ms lets the fade started first run out; the state set later without fade must still
        // be the one shown.
        idle(2000)
        assertEquals(View.VISIBLE, msl.loadingView.visibility)
        assertEquals(View.INVISIBLE, msl.contentView.visibility)
    }

    @Test
    fun aPlaceHolderBuiltInCodeCanBeShownAndHidden() {
        val view = show(PlaceHolderView(activity))
        // isShown is true only if the view and all its ancestors are visible and it is attached,
        // so hiding and showing again must leave it drawn.
        view.visibility = View.GONE
        view.visibility = View.VISIBLE
        idle()
        assertTrue(view.isShown)
    }

    @Test
    fun aFooterRequestBeforeAnyListenerIsSetLoadsNothingAndLeavesLoadingPossible() {
        val rv = LoadMoreRecyclerView(activity)
        rv.layoutManager = LinearLayoutManager(activity)
        rv.adapter = Rows(listOf(Row(), Row()))
        rv.isLoadMoreEnable = true
        show(rv) // the footer is bound and asks for more
        var loads = 0
        // The listener arrives only after the footer asked for more; exactly one call from the
        // later click shows the early request left loading able to start.
        rv.setListener(ILoadMoreListener { loads++ })
        rv.onLoadMoreClicked()
        assertEquals(1, loads)
    }

    class Row : MultiItemEntity {
        override fun getItemType() = 0
    }

    class Rows(data: List<Row>) : LoadMoreAdapter<Row, BaseViewHolder>(data) {
        /**
         * Rows need no content, so each holder wraps a bare View and convert binds nothing.
         */
        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int) = BaseViewHolder(View(parent.context))
        override fun convert(helper: BaseViewHolder?, item: Row) {}
    }

    @Test
    fun pageListenersGetRealIndicesWhileScrolling() {
        val pager = loopPager()
        val scrolled = mutableListOf<Int>()
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) {
                scrolled += position
            }
        })
        pager.currentItem = 2
        idle()
        // The last position must be 2 and none may fall outside 0..2, so listeners see real page
        // indices, not positions of the end copies.
        assertEquals(2, scrolled.last())
        assertTrue(scrolled.toString(), scrolled.all { it in 0..2 })
    }

    @Test
    fun autoPlayWaitsAFullIntervalAfterASwipeAndAdvancesOncePerInterval() {
        val pager = loopPager()
        pager.setAutoPlayEnable(true)
        idle(2000)
        pager.currentItem = 1 // a swipe, with no listener registered
        idle(2000)
        // If the interval counted from the start of autoplay, a step would have come 1000 ms after
        // the swipe; none has, and after 3000 ms exactly one has.
        assertEquals(1, pager.currentItem)
        idle(1000)
        assertEquals(2, pager.currentItem)

        val selected = mutableListOf<Int>()
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                selected += position
            }
        })
        idle(3000)
        // one step forward, onto the copy of page 0 after the last page
        assertEquals(3, pager.currentItem)
        // One selection, reported as real index 0 though the pager sits on the copy.
        assertEquals(listOf(0), selected)
    }

    private fun loopPager(): LoopViewPager {
        val pager = LoopViewPager(activity)
        pager.id = View.generateViewId()
        show(pager)
        pager.setAdapter(Pages(activity.supportFragmentManager))
        idle()
        return pager
    }

    class Page : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = View(inflater.context)
    }

    /** Three real pages. */
    class Pages(fm: FragmentManager) : LoopViewPager.LoopPagerAdapter<Int>(fm) {
        override fun getFragment(position: Int): Fragment = Page()
        override fun getPreFragment(item: Int): Fragment = Page()
        /**
         * The copy before the first page shows real page 2 and the copy after the last shows real
         * page 0, so both ends join the loop.
         */
        override fun getPreItem() = 2
        override fun getSuffixFragment(item: Int): Fragment = Page()
        override fun getSuffixItem() = 0
        override fun getRealCount() = 3
    }
}
