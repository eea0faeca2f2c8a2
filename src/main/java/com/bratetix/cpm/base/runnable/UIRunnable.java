package com.bratetix.cpm.base.runnable;

/**
 * UIRunnable.
 */
public interface UIRunnable extends Runnable {

    /**
     * 设置延迟时间
     * @param delayMillis
     */
    void setDelayMillis(long delayMillis);

    /**
     * Milliseconds to wait when the queue is reposted with a delay.
     */
    long getDelayMillis();

    /**
     * Decides whether a resume reposts this runnable with postDelayed and getDelayMillis, or with
     * a plain post.
     */
    boolean isDelay();

    /**
     * 暂停延迟
     */
    void pauseDelay();

    /**
     * 是否有效,
     * 当呈无效状态时,不提交执行队列
     * @return
     */
    boolean isExpired();

    void setExpired(boolean expired);

    boolean isForce();

    /**
     * 是否强制post
     * @param force
     */
    void setForce(boolean force);

    /**
     * UI线程runnable.
     */
    void uiRun();
}
