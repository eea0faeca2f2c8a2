/*
 * Callbacks the presenter uses to deliver calendar data or a failure message.
 */
package com.bratetix.cpm.ui.home.calendar

import com.bratetix.cpm.ui.home.calendar.entity.CalendarDataResp

interface CalendarInteractor {

    fun onCalendarSuccess(data: CalendarDataResp?)

    fun onCalendarFail(msg: String?)

}
