/*
 * Keeps a helper's list of UI runnables in step with its main-thread Handler so that posting can
 * be paused and resumed. Every post path adds runnables to the helper's list as well as to the
 * handler. pausePost takes non-forced runnables off the handler but leaves the list as it is, and
 * resumePost drops expired or null entries and posts what remains. remove and clear take runnables
 * off both the list and the handler, so a later resume does not bring them back.
 */
package com.bratetix.cpm.base.runnable;

import android.os.Handler;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * UIRunnableUtil.
 */
public class UIRunnableUtil {

    /**
     * 继续执行队列
     * 同时把已经无效的runnables给剔除。
     */
    public static void resumePost(UIRunnableHelper helper) {
        final List<UIRunnable> runnables = helper.getRunnables();
        if (null == runnables || runnables.isEmpty()) {
            return;
        }
        iteratorPost(helper, runnables);
    }

    /**
     * 暂停Post runnable列表，同时向runnable提供delay剩余时间。
     */
    public static void pausePost(UIRunnableHelper helper) {
        final List<UIRunnable> runnables = helper.getRunnables();
        if (null == runnables || runnables.isEmpty()) {
            return;
        }
        // Only the list is read here and nothing is removed from it, which is what lets resumePost
        // find the paused runnables again.
        updateRunnables(helper.getMainThreadHandler(), runnables);
    }

    public static void post(UIRunnableHelper helper, UIRunnable... runnables) {
        final ArrayList<UIRunnable> listRunnables = new ArrayList<>(Arrays.asList(runnables));
        post(helper, listRunnables);
    }

    /**
     * post runnable
     */
    public static void post(UIRunnableHelper helper, List<UIRunnable> runnables) {
        if (null == runnables || runnables.isEmpty()) {
            return;
        }
        final List<UIRunnable> targetRunnable = helper.getRunnables();
        // The whole helper list, not just the new entries, is then pruned and posted.
        targetRunnable.addAll(runnables);
        iteratorPost(helper, targetRunnable);
    }

    public static void postDelay(UIRunnableHelper helper, UIRunnable runnable, long delay) {
        if (null != runnable) {
            runnable.setDelayMillis(delay);
            helper.getRunnables().add(runnable);
            // Unlike post, this does not prune expired entries or repost the rest. The stored
            // delay lets resumePost post it again with the same delay.
            helper.getMainThreadHandler().postDelayed(runnable, delay);
        }
    }

    /**
     * 移除runnable
     */
    public static void remove(UIRunnableHelper helper, UIRunnable runnable) {
        helper.getRunnables().remove(runnable);
        // Both steps are needed, because dropping only the callback would let resumePost post it
        // again from the list.
        helper.getMainThreadHandler().removeCallbacks(runnable);
    }

    /**
     * 清除所有的runnables
     */
    public static void clear(UIRunnableHelper helper) {
        // A null token drops every callback and message on this handler. The helper's list is
        // emptied too, so resumePost posts none of those runnables again.
        helper.getMainThreadHandler().removeCallbacksAndMessages(null);
        helper.getRunnables().clear();
    }

    /**
     * remove呈无效状态的runnable.
     *
     * @param runnables runnables.
     */
    private static void removeExpiredRunnable(@NonNull List<UIRunnable> runnables) {
        final Iterator<UIRunnable> iterator = runnables.iterator();
        while (iterator.hasNext()) {
            final UIRunnable next = iterator.next();
            if (next == null || next.isExpired()) {
                iterator.remove();
            }
        }
    }

    private static void iteratorPost(UIRunnableHelper helper, List<UIRunnable> runnables) {
        // Pruning edits the helper's own list in place, so expired runnables are gone for later
        // resumes too.
        removeExpiredRunnable(runnables);
        final int length = runnables.size();
        for (int i = 0; i < length; i++) {
            final UIRunnable item = runnables.get(i);
            if (item != null) {
                final Handler handler = helper.getMainThreadHandler();
                // postDelayed counts getDelayMillis from now, not from the first post.
                if (item.isDelay()) {
                    handler.postDelayed(item, item.getDelayMillis());
                } else {
                    handler.post(item);
                }
            }
        }
    }

    private static void updateRunnables(Handler handler, @NonNull List<UIRunnable> runnables) {
        for (UIRunnable runnable : runnables) {
            if (null != runnable) {
                // pauseDelay is called on every non-null runnable, forced or not. Only non-forced
                // ones are taken off the handler, so forced ones can still run while posting is
                // paused.
                runnable.pauseDelay();
                if (!runnable.isForce()) {
                    handler.removeCallbacks(runnable);
                }
            }
        }
    }
}
