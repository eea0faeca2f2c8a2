package com.bratetix.cpm.base.runnable;

import android.os.SystemClock;

/**
 * UIRunnable that runs once: it expires before uiRun, and keeps the delay left across pauses.
 */
public abstract class UIRunnableImpl implements UIRunnable {

    private long mDelayMillis;
    private long mStartMillis;
    private boolean mExpired;
    private boolean mForce;

    @Override
    public void run() {
        if (mExpired) {
            return;
        }
        mExpired = true;
        uiRun();
    }

    @Override
    public void setDelayMillis(long delayMillis) {
        mDelayMillis = delayMillis;
        mStartMillis = SystemClock.uptimeMillis();
    }

    @Override
    public long getDelayMillis() {
        // read when the runnable is posted again: the wait starts anew from here
        mStartMillis = SystemClock.uptimeMillis();
        return mDelayMillis;
    }

    @Override
    public boolean isDelay() {
        return mDelayMillis > 0;
    }

    @Override
    public void pauseDelay() {
        mDelayMillis = Math.max(0, mDelayMillis - (SystemClock.uptimeMillis() - mStartMillis));
    }

    @Override
    public boolean isExpired() {
        return mExpired;
    }

    @Override
    public void setExpired(boolean expired) {
        mExpired = expired;
    }

    @Override
    public boolean isForce() {
        return mForce;
    }

    @Override
    public void setForce(boolean force) {
        mForce = force;
    }
}
