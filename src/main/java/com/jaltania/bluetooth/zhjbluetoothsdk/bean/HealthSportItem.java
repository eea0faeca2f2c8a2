/*
 * Holds one slot's step, calorie and distance counts; date is the only value that can be read
 * back, and the rest have setters only. date is stored separately from year, month, day, hour and
 * minuter, and nothing checks that they agree.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

/**
 * Steps of one 10-minute slot of a day's history.
 */
public class HealthSportItem {
    private long date;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minuter;
    private int stepCount;
    private int calory;
    private int distance;

    public long getDate() {
        return date;
    }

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

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public void setCalory(int calory) {
        this.calory = calory;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
