/*
 * Shows a month calendar in a popup, with one pager page for each month from a fixed minimum month
 * up to the current month, and lets the user pick a day with training data to open the training
 * summary. The presenter's reply arrives in onCalendarSuccess. The first reply builds the pager,
 * and later replies push their dates into the page shown. Pages call back through
 * CalendarItemClickListener: a month change reloads that month if it differs from the last
 * request, a row count resizes the pager, and a day tap toggles the summary button. mCurrentIndex
 * is shared by the arrows and the swipe listener, and it drives which arrows are enabled.
 */
package com.bratetix.cpm.ui.home.calendar

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bratetix.cpm.R
import com.bratetix.cpm.base.BaseFragement
import com.bratetix.cpm.base.ContextHelper
import com.bratetix.cpm.ui.home.TranslucentActivity
import com.bratetix.cpm.ui.home.calendar.entity.CalendarDataResp
import com.bratetix.cpm.ui.home.calendar.utils.ScrollUtils
import com.bratetix.cpm.ui.home.trainSummary.TrainSummaryFragment
import com.bratetix.cpm.utils.bindView
import com.bratetix.cpm.utils.dp2px
import com.bratetix.cpm.utils.setOnClick
import com.dorrorel.widgets.layout.MultiStateLayout
import com.dorrorel.widgets.vp.NavAdapter

import java.util.Calendar

import nucleus5.factory.RequiresPresenter

@RequiresPresenter(CalendarPresenter::class)
class CalendarFragment : BaseFragement<CalendarPresenter>(), CalendarItemClickListener, CalendarInteractor {

    private val mRlContent: RelativeLayout by bindView(R.id.rl_content)
    private val mLlBottom: LinearLayout by bindView(R.id.ll_bottom)
    private val mMsl: MultiStateLayout by bindView(R.id.msl)
    private val mTvData: TextView by bindView(R.id.tv_data)
    private val vpCalendar: ViewPager by bindView(R.id.vp_calendar)
    private val mIvLast: ImageView by bindView(R.id.iv_last)
    private val mIvNext: ImageView by bindView(R.id.iv_next)
    private val mTvGoTrainInfo: TextView by bindView(R.id.tv_go_train_info)

    /**
     * True until the first non-null response reaches initVp. After that, responses only refresh
     * the page shown.
     */
    private var isFirstLoad = true

    /**
     * Year and month of the page shown, and the picked day, all passed to TrainSummaryFragment. A
     * currentDay of 0 means no day is picked.
     */
    private var currentYear = 0
    private var currentMonth = 0
    private var currentDay = 0

    /**
     * First month the pager offers. Page 0 shows this month.
     */
    private var minYear = 0
    private var minMonth = 0

    /**
     * Number of pager pages, counting from the minimum month to the current month inclusive. The
     * adapter also returns it as its count.
     */
    private var mMonthCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requests data with no year or month before any view exists. The reply is handled in
        // onCalendarSuccess.
        presenter.getCalendarData(null, null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return setContentView(R.layout.fragment_calendar, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    private fun initView() {
        // Tapping the area around the panel closes the screen.
        mRlContent.setOnClick(10) {
            finish()
        }
        mLlBottom.setOnClick(10) {
            //不做点击事件，防止穿透
        }
        // Stays disabled until a day with training data is picked in onItemClick.
        mTvGoTrainInfo.isEnabled = false
        mTvGoTrainInfo.setOnClick(200) {
            TrainSummaryFragment.open(this, currentYear, currentMonth, currentDay)
            finish()
        }

        mIvLast.setOnClick(10) {
            // Steps back one month and clamps at page 0. Setting currentItem also fires
            // onPageSelected, which writes the same index.
            mCurrentIndex--
            if (mCurrentIndex >= 0) {
                vpCalendar.currentItem = mCurrentIndex
            } else {
                mCurrentIndex = 0
            }

            refreshLeftAndRightEnable()
        }

        mIvNext.setOnClick(10) {
            // Steps forward one month and clamps at the last page, mMonthCount - 1.
            mCurrentIndex++
            if (mCurrentIndex < mMonthCount) {
                vpCalendar.currentItem = mCurrentIndex
            } else {
                mCurrentIndex = mMonthCount - 1
            }

            refreshLeftAndRightEnable()
        }
    }

    /**
     * Index of the page shown. The arrows and the swipe listener both update it, and it decides
     * which arrows are enabled.
     */
    private var mCurrentIndex = 0

    private fun refreshLeftAndRightEnable() {
        // With a single page both arrows are off. The first page disables back, the last page
        // disables forward, and any other page enables both.
        when {
            (mCurrentIndex == 0 && (mMonthCount - 1) == 0) -> {
                mIvLast.isEnabled = false
                mIvNext.isEnabled = false
            }
            mCurrentIndex == 0 -> {
                mIvLast.isEnabled = false
                mIvNext.isEnabled = true
            }
            mCurrentIndex == mMonthCount - 1 -> {
                mIvLast.isEnabled = true
                mIvNext.isEnabled = false
            }
            else -> {
                mIvLast.isEnabled = true
                mIvNext.isEnabled = true
            }
        }
    }

    /**
     * A page calls this when it shows a month. The title is updated. If the month differs from the
     * presenter's last request, the pending call is cancelled and this month is fetched.
     */
    override fun onHeaderChange(year: Int, month: Int) {
        currentYear = year
        currentMonth = month

        mTvData.text = generateDataTitle(year, month)
        if ((presenter.getCalendarDataReq().yearData != year ||
                        presenter.getCalendarDataReq().monthData != month)) {
            presenter.cancelNet()
            presenter.getCalendarData(year, month)
        }

        refreshLeftAndRightEnable()
    }

    private fun generateDataTitle(year: Int, month: Int): String {
        return when {
            // Months below 10 use the first title format, and months 10 to 12 use the second.
            month < 10 -> getString(R.string.text_data_title_1, year, month)
            else -> getString(R.string.text_data_title_2, year, month)
        }
    }

    override fun onLineChange(lines: Int) {
        // Each calendar row is 49dp high, so a month with 6 rows makes the pager 294dp tall.
        val height = dp2px(49) * lines
        val lp = vpCalendar.layoutParams
        lp.height = height
        vpCalendar.layoutParams = lp
    }

    override fun onItemClick(position: Int, data: DayItem) {
        // Only items of ITEM_TYPE react. Tapping the selected day, or a day without training data,
        // clears the pick and disables the summary button. Any other day becomes the pick.
        if (data.itemType == ITEM_TYPE) {
            when {
                (data.isSelected || !data.hasTrainData) -> {
                    currentDay = 0
                    refreshGoTrainInfoStatus(false)
                }
                else -> {
                    currentDay = data.day
                    refreshGoTrainInfoStatus(true)
                }
            }

            // The page at mCurrentIndex is asked to update its selection. The call is skipped if
            // no page is held there.
            val calendarItemFragment = getCalendarItemFragment(mCurrentIndex)
            calendarItemFragment?.refreshSelector(data)
        }
    }

    private fun refreshGoTrainInfoStatus(b: Boolean) {
        mTvGoTrainInfo.isEnabled = b
    }

    private fun getCalendarItemFragment(index: Int): CalendarItemFragment? {
        return (vpCalendar.adapter as CalendarViewPagerAdapter).getFragment(index)
    }

    override fun onCalendarSuccess(data: CalendarDataResp?) {
        // A null response shows the empty state. The first non-null response builds the pager, and
        // later ones hand their date list to the page shown.
        when {
            data == null -> mMsl.state = MultiStateLayout.STATE_EMPTY
            isFirstLoad -> {
                initVp(data)
                mMsl.state = MultiStateLayout.STATE_CONTENT
            }
            else -> refreshCalendarData(data.date)
        }
    }

    private fun refreshCalendarData(date: List<String>?) {
        val calendarItemFragment = getCalendarItemFragment(mCurrentIndex)
        calendarItemFragment?.refreshData(date)
    }

    private fun initVp(entity: CalendarDataResp) {
        val calendar = Calendar.getInstance()
        currentYear = calendar.get(Calendar.YEAR)//获取当前日历实例的年
        currentMonth = calendar.get(Calendar.MONTH) + 1//获取当前日历实例的月份
        currentDay = calendar.get(Calendar.DATE) + 1//获取当前日历实例是第几日

        val minData = "2010-1-1".split("-")
        minYear = minData[0].toInt()
        minMonth = minData[1].toInt()
        // Counts months inclusively. With minMonth 1 and a current month 3 two years later, the
        // count is 2*12 - 1 + 1 + 3 = 27 pages, indexed 0 to 26.
        mMonthCount = (currentYear - minYear) * 12 - minMonth + 1 + currentMonth

        // The adapter is created only once, and only while the fragment is attached to an
        // activity.
        if (vpCalendar.adapter == null && isAdded && activity != null) {

            // The pages are this fragment's children, so they are kept and restored with it.
            val adapter = CalendarViewPagerAdapter(childFragmentManager)
            vpCalendar.adapter = adapter

            ScrollUtils.setViewPagerScrollSpeed(vpCalendar, 500)
            // Opens on the last page, which is the current month.
            vpCalendar.currentItem = mMonthCount - 1
            mCurrentIndex = mMonthCount - 1
            // A swipe moves the pager without the arrows, so the index follows the page shown.
            vpCalendar.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    mCurrentIndex = position
                    refreshLeftAndRightEnable()
                }
            })
        }

        isFirstLoad = false
    }

    override fun onCalendarFail(msg: String?) {
        // Shows the message and switches the layout to its failure state.
        show(msg)
        mMsl.state = MultiStateLayout.STATE_FAILURE
    }

    private inner class CalendarViewPagerAdapter constructor(fm: FragmentManager?) : NavAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            // Maps a page index to its month. With minMonth 1, position 11 gives minYear and month
            // 12, and position 12 gives minYear + 1 and month 1.
            val year: Int = (minMonth + position - 1) / 12 + minYear
            val month: Int = (minMonth + position - 1) % 12 + 1

            // A page already held for this position is reused. A new page gets this fragment as
            // its click listener.
            var calendarItemFragment: Fragment? = getPage(position)
            if (null == calendarItemFragment) {
                calendarItemFragment = CalendarItemFragment.getInstance().apply {
                    setCalendarItemClickListener(this@CalendarFragment)
                }
            }

            // Year and month are written on every call, so a reused page still receives its own
            // month.
            calendarItemFragment.arguments = Bundle().apply {
                putInt(CalendarItemFragment.KEY_CURRENT_YEAR, year)
                putInt(CalendarItemFragment.KEY_CURRENT_MONTH, month)
            }

            return calendarItemFragment
        }

        override fun getCount(): Int {
            return mMonthCount
        }

        override fun destroyItem(container: View, position: Int, calendarItemFragment: Any) {
            (calendarItemFragment as CalendarItemFragment).setCalendarItemClickListener(null)
            super.destroyItem(container, position, calendarItemFragment)
        }

        fun getFragment(index: Int): CalendarItemFragment? {
            // Returns null when no page is held at the index or the page is not a
            // CalendarItemFragment.
            return getPage(index) as? CalendarItemFragment
        }
    }

    companion object {
        /**
         * Shows this fragment inside TranslucentActivity by class name, with an empty argument
         * bundle.
         */
        fun open(context: ContextHelper) {
            TranslucentActivity.open(context, CalendarFragment::class.java.name, Bundle())
        }

    }
}
