/*
 * Has setters only; each value is stored as given. date sits beside year, month, day, hour and
 * minuter with nothing keeping them in step, and sleepStatus and offsetMinute are raw ints with no
 * range check.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

/**
 * Sleep state of one 10-minute slot of a day's history.
 */
public class HealthSleepItem {
    private long date;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minuter;
    private int sleepStatus;
    private int offsetMinute;

    public void setDate(long date) {
        this.date = date;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinuter(int minuter) {
        this.minuter = minuter;
    }

    public void setSleepStatus(int sleepStatus) {
        this.sleepStatus = sleepStatus;
    }

    public void setOffsetMinute(int offsetMinute) {
        this.offsetMinute = offsetMinute;
    }
}
