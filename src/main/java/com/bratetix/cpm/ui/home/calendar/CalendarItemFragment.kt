/*
 * Shows one month as a seven-column day grid. onCreate reads year and month from the arguments,
 * initView builds the adapter from the month's day count and offsets, and onSupportVisible reports
 * year, month and row count to the listener. Set the listener before the view is created, since
 * the adapter receives it only once; refreshSelector and refreshData forward later updates to that
 * adapter.
 */
package com.bratetix.cpm.ui.home.calendar

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bratetix.cpm.R
import com.bratetix.cpm.base.BaseFragement
import com.bratetix.cpm.ui.home.calendar.adapter.CalendarAdapter
import com.bratetix.cpm.ui.home.calendar.utils.CalendarUtil
import com.bratetix.cpm.utils.bindView

import nucleus5.presenter.Presenter

class CalendarItemFragment : BaseFragement<Presenter<*>>() {
    companion object {
        val KEY_CURRENT_YEAR = "current_year"
        val KEY_CURRENT_MONTH = "current_month"
        val KEY_DAY_SELECTED = "day_selected"
        val KEY_DAY_ITEMS = "day_items"
        val KEY_REFRESH_ENABLE = "refresh_enable"

        fun getInstance(): CalendarItemFragment = CalendarItemFragment()
    }

    /**
     * Replaced in onCreate by the argument values, or 0 when the fragment has no arguments or the
     * key is missing.
     */
    private var mCurrentYear = 2020
    private var mCurrentMonth = 3
    /**
     * Number of grid rows; stays 0 until initView has run.
     */
    private var mLines = 0
    private var mDayItems: List<DayItem>? = null
    private var isRefreshEnable = false
    private val mRvCalendar: RecyclerView by bindView(R.id.rv_calendar)
    private var mListener: CalendarItemClickListener? = null

    fun setCalendarItemClickListener(listener: CalendarItemClickListener?) {
        mListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCurrentYear = arguments?.getInt(KEY_CURRENT_YEAR) ?: 0
        mCurrentMonth = arguments?.getInt(KEY_CURRENT_MONTH) ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return setContentView(R.layout.fragment_calendar_item, inflater, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Runs each time this page becomes visible, so the host can show this page's month and row
     * count.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        mListener?.onHeaderChange(mCurrentYear, mCurrentMonth)
        mListener?.onLineChange(mLines)
    }

    private fun initView() {
        // one column per weekday
        val manager = GridLayoutManager(context,7)
        mRvCalendar.layoutManager = manager
        mRvCalendar.isNestedScrollingEnabled = false
        val daysCount = CalendarUtil.getMonthDaysCount(mCurrentYear,mCurrentMonth)
        val startOff = CalendarUtil.getMonthStartOff(mCurrentYear,mCurrentMonth)
        val endOff = CalendarUtil.getMonthEndOff(mCurrentYear,mCurrentMonth,daysCount)
        // Cells fill whole weeks, e.g. 31 days with offsets 3 and 1 gives 35 / 7 = 5 rows.
        mLines = (daysCount + startOff + endOff) / 7

        val calendarAdapter = CalendarAdapter(daysCount,startOff,endOff)
        calendarAdapter.setCalendarItemListener(mListener)
        mRvCalendar.adapter = calendarAdapter
    }

    /**
     * Needs initView to have run; with no adapter yet the cast throws.
     */
    fun refreshSelector(item: DayItem?) {
        (mRvCalendar.adapter as CalendarAdapter).refreshSelector(item)
    }

    fun refreshData(data: List<String>?) {
        (mRvCalendar.adapter as CalendarAdapter).refreshData(data)
    }
}
