/*
 * Shows a summary of training days for a chosen date as a paged overlay that can be dismissed. The
 * open function packs year, month and day into a bundle and launches this fragment inside
 * TranslucentActivity. onCreate passes those values to the presenter, and results come back
 * through onTrainSummarySuccess or onTrainSummaryFail. A non-empty list is stored in mData and
 * feeds a view pager with one TrainSummaryItemFragment per day. Empty or failed results switch the
 * MultiStateLayout to its empty or failure state instead.
 */
package com.bratetix.cpm.ui.home.trainSummary

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.bratetix.cpm.R
import com.bratetix.cpm.base.BaseFragement
import com.bratetix.cpm.base.ContextHelper
import com.bratetix.cpm.ui.home.TranslucentActivity
import com.bratetix.cpm.ui.home.calendar.utils.ScrollUtils
import com.bratetix.cpm.ui.home.trainSummary.entity.TrainDayResp
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.setOnClick
import com.dorrorel.widgets.layout.MultiStateLayout
import com.dorrorel.widgets.vp.HackyViewPager
import com.dorrorel.widgets.vp.NavAdapter
import com.dorrorel.widgets.vp.ViewPagerIndicator

import nucleus5.factory.RequiresPresenter

@RequiresPresenter(TrainSummaryPresenter::class)
class TrainSummaryFragment : BaseFragement<TrainSummaryPresenter>(), TrainSummaryInteractor {
    companion object {
        private var keyYear = "keyYear"
        private var keyMonth = "keyMonth"
        private var keyDay = "keyDay"
        /**
         * These keys are the same ones onCreate reads back from the fragment arguments.
         */
        fun open(context: ContextHelper, year: Int, month: Int, day: Int) {
            context.run {
                TranslucentActivity.open(this, TrainSummaryFragment::class.java.name, Bundle().apply {
                    putInt(keyYear, year)
                    putInt(keyMonth, month)
                    putInt(keyDay, day)
                })
            }
        }
    }

    private val mRlContent by bindView<RelativeLayout>(R.id.rl_content)
    private val mMsl by bindView<MultiStateLayout>(R.id.msl)
    private val mVp by bindView<HackyViewPager>(R.id.vp)
    private val mVpi by bindView<ViewPagerIndicator>(R.id.vpi)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each value is null only when there are no arguments at all, because a missing key in an
        // existing bundle makes getInt return 0.
        presenter.getTrainData(arguments?.getInt(keyYear), arguments?.getInt(keyMonth), arguments?.getInt(keyDay))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return setContentView(R.layout.fragment_train_summary, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        // Tapping the surrounding content area closes the screen.
        mRlContent.setOnClick(10) { finish() }
        // Consume clicks on the content so they don't reach the dismissing background
        mMsl.setOnClick(10) { }
    }

    override fun onTrainSummarySuccess(data: MutableList<TrainDayResp>?) {
        if (data.isNullOrEmpty()) {
            mMsl.state = MultiStateLayout.STATE_EMPTY
        } else {
            // mData has to be set before initVp, because the adapter's getCount and getItem read
            // it when they are called.
            mData = data
            initVp()
            mMsl.state = MultiStateLayout.STATE_CONTENT
        }
    }


    override fun onTrainSummaryFail(msg: String?) {
        mMsl.state = MultiStateLayout.STATE_FAILURE
        show(msg)
    }

    private fun initVp() {
        // The adapter is created at most once, and only while the fragment is attached, because
        // childFragmentManager needs an attached fragment.
        if (mVp.adapter == null && isAdded && activity != null) {
            // The pages are this fragment's children, so they are kept and restored with it.
            val adapter = SummaryViewPagerAdapter(childFragmentManager)
            mVp.adapter = adapter
            ScrollUtils.setViewPagerScrollSpeed(mVp, 500)
            mVp.currentItem = 0
            // The indicator is bound only after the adapter is set, so it can see the pages.
            mVpi.setViewPager(mVp)
        }
    }

    private var mData: MutableList<TrainDayResp>? = null

    private inner class SummaryViewPagerAdapter(fm: FragmentManager?) : NavAdapter(fm) {
        override fun getItem(position: Int): Fragment {

            // A page from getPage is reused when there is one, but its arguments are always
            // replaced. For example, with three days, position 2 gets mData[2].
            val page: Fragment = getPage(position) ?: TrainSummaryItemFragment()
            page.arguments = Bundle().apply {
                putSerializable(KEY_TRAIN_DATA, mData?.get(position))
            }
            return page
        }

        /**
         * With no data yet, the count is 0, so the pager shows no pages.
         */
        override fun getCount() = mData?.size ?: 0

    }
}
