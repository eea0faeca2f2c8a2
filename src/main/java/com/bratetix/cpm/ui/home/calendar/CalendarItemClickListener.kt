/*
 * Callbacks from a month page to its host: month shown, row count changed, day tapped.
 */
package com.bratetix.cpm.ui.home.calendar

interface CalendarItemClickListener {

    /**
     * 头部日期切换
     */
    fun onHeaderChange(year: Int, month: Int)

    /**
     * 行数发生改变
     */
    fun onLineChange(lines: Int)

    /**
     * 条目被点击
     */
    fun onItemClick(position: Int, data: DayItem)


}
