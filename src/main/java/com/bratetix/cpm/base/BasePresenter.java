/*
 * A presenter that holds UIRunnable work back while no view is attached. stashOrRun runs the work
 * at once when a view exists and otherwise stashes it. onTakeView hands every stashed item to the
 * new view's post and empties the stash, and onDestroy drops any pending work.
 */
package com.bratetix.cpm.base;

import android.support.annotation.NonNull;

import com.bratetix.cpm.base.runnable.UIRunnable;
import com.bratetix.cpm.base.runnable.UIRunnableHelper;
import com.bratetix.cpm.base.runnable.UIRunnableImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nucleus5.presenter.Presenter;

public class BasePresenter<View extends UIRunnableHelper> extends Presenter<View> {

    private final List<UIRunnable> mRunnables = new ArrayList<>();

    public void stashOrRun(UIRunnable r) {
        if (getView() == null) {
            stashRunnable(r);
        } else {
            r.run();
        }
    }

    @Override
    protected void onTakeView(View view) {
        super.onTakeView(view);
        resumeRunnable(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRunnables.clear();
    }

    private void resumeRunnable(View view) {
        if (!mRunnables.isEmpty()) {
            Iterator<UIRunnable> it = mRunnables.iterator();
            while (it.hasNext()) {
                // Each item is removed after it is posted, so a later onTakeView will not post it
                // again.
                view.post(it.next());
                it.remove();
            }
        }
    }

    private void stashRunnable(UIRunnable r) {
        // contains uses equals, so stashing the same runnable twice before a view arrives posts it
        // once.
        if (!mRunnables.contains(r)) {
            mRunnables.add(r);
        }
    }

    protected abstract class PresenterRunnableImpl extends UIRunnableImpl {

        @Override
        public void uiRun() {
            iRun(getView());
        }

        public abstract void iRun(@NonNull View view);
    }
}
