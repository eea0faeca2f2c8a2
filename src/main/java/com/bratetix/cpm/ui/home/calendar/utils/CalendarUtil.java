package com.bratetix.cpm.ui.home.calendar.utils;

import java.util.Calendar;

/**
 * Month grid of the training calendar: 7 columns, the week starting on Sunday (the weekday header
 * of fragment_calendar). Months are 1-based.
 */
public class CalendarUtil {

    /**
     * Number of days of the month, 28 to 31.
     */
    public static int getMonthDaysCount(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Blank cells before day 1: 0 when the 1st is a Sunday, 6 when it is a Saturday.
     */
    public static int getMonthStartOff(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    /**
     * Blank cells after the last day that complete its row.
     */
    public static int getMonthEndOff(int year, int month, int daysCount) {
        return (7 - (getMonthStartOff(year, month) + daysCount) % 7) % 7;
    }
}
