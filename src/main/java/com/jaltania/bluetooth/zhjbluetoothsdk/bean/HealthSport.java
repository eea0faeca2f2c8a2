/*
 * Has setters only, so nothing here reads the values back. date and year, month, day are set
 * independently. The three totals are plain ints stored as given, so their units depend on whoever
 * fills them.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

/**
 * Today's step totals as the band reports them.
 */
public class HealthSport {
    private long date;
    private int year;
    private int month;
    private int day;
    private int totalStepCount;
    private int totalCalory;
    private int totalDistance;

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

    public void setTotalStepCount(int totalStepCount) {
        this.totalStepCount = totalStepCount;
    }

    public void setTotalCalory(int totalCalory) {
        this.totalCalory = totalCalory;
    }

    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }
}
