/*
 * Has setters only, so no field can be read back through this class. date is kept beside year,
 * month, day, hour and minuter with no check that they match. offsetMinute, heartRaveValue, fz, ss
 * and oxygen are stored exactly as given, with no range checks.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

/**
 * One record of a heart-rate history: heart rate, blood pressure and oxygen for one period.
 */
public class HealthHeartRateItem {
    private long date;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minuter;
    private int offsetMinute;
    private int heartRaveValue;
    private int fz;
    private int ss;
    private int oxygen;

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

    public void setOffsetMinute(int offsetMinute) {
        this.offsetMinute = offsetMinute;
    }

    public void setHeartRaveValue(int heartRaveValue) {
        this.heartRaveValue = heartRaveValue;
    }

    public void setFz(int fz) {
        this.fz = fz;
    }

    public void setSs(int ss) {
        this.ss = ss;
    }

    public void setOxygen(int oxygen) {
        this.oxygen = oxygen;
    }
}
