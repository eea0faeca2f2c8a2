package com.jaltania.bluetooth.zhjbluetoothsdk.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Dates in the phone's time zone. Months are 1-12, as the wristband sends them.
 */
public class DateUtil {

    /**
     * @return {year, month (1-12), day of month} of today
     */
    public static int[] todayYearMonthDay() {
        Calendar c = Calendar.getInstance();
        return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    public static Date getDate(int year, int month, int day) {
        return getDate(year, month, day, 0, 0, 0);
    }

    public static Date getDate(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute, second);
        return c.getTime();
    }
}
