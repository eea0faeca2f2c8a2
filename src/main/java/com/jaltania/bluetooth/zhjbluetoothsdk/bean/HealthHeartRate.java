/*
 * Holds one heart-rate reading and its day. date is set separately from year, month and day, with
 * no check that they agree. Only date and silentHeart can be read back; year, month, day, fz and
 * ss have setters only.
 */
package com.jaltania.bluetooth.zhjbluetoothsdk.bean;

/**
 * A heart-rate reading: silentHeart in beats per minute, fz the diastolic and ss the systolic pressure.
 */
public class HealthHeartRate {
    private long date;
    private int year;
    private int month;
    private int day;
    private int silentHeart;
    private int fz;
    private int ss;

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

    public int getSilentHeart() {
        return silentHeart;
    }

    public void setSilentHeart(int silentHeart) {
        this.silentHeart = silentHeart;
    }

    public void setFz(int fz) {
        this.fz = fz;
    }

    public void setSs(int ss) {
        this.ss = ss;
    }
}
