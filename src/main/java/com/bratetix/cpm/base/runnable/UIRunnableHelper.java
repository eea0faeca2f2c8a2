package com.bratetix.cpm.base.runnable;

import android.os.Handler;

import java.util.List;

/**
 * UIRunnableHelper.
 */
public interface UIRunnableHelper {

    /**
     * The pending queue. UIRunnableUtil adds to it, removes expired entries from it and reposts
     * every remaining entry on resume.
     */
    List<UIRunnable> getRunnables();

    Handler getMainThreadHandler();

    /**
     * 提交runnable列表
     * @param runnables
     */
    void post(List<UIRunnable> runnables);

    void post(UIRunnable... runnables);

    /**
     * 强制post, 这种post在暂停时也不会被remove。
     * @param runnable
     */
    void forcePost(UIRunnable runnable);

    /**
     * 延迟单个runnable
     * @param runnable 单个runnable
     * @param delay 延迟
     */
    void postDelay(UIRunnable runnable, long delay);

    /**
     * 移除runnable
     * @param runnable 单个runnable
     */
    void removeUIRunnable(UIRunnable runnable);
}
