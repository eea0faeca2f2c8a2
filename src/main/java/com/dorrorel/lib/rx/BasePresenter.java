/*
 * Keeps a table of requests keyed by id, each pairing an Observable factory with two view
 * callbacks and a delivery strategy. Every accepted item and any error is buffered by its request
 * and handed to the view at once if one is attached. onTakeView replays the buffers to a newly
 * attached view, and onDestroy disposes each subscription. produce must come before start for an
 * id, or start does nothing.
 */
package com.dorrorel.lib.rx;

import android.os.Bundle;
import android.util.SparseArray;

import com.dorrorel.lib.rx.data.Result;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import nucleus5.presenter.Factory;
import nucleus5.presenter.Presenter;

/**
 * Presenter with restartable requests: produce() registers a request under an id, start(id) runs it
 * and its results reach the view as the Strategy says, on the view's next attach if none is attached.
 */
public class BasePresenter<View> extends Presenter<View> {

    private final SparseArray<Request<?>> mRequests = new SparseArray<>();

    public <R> void produce(int restartableId, Strategy strategy,
                            Factory<Observable<Result<R>>> factory,
                            BiConsumer<View, Result<R>> onNext,
                            BiConsumer<View, Throwable> onError) {
        // Stopping the old request first disposes its subscription before the map entry is
        // replaced, so it can no longer deliver.
        stop(restartableId);
        mRequests.put(restartableId, new Request<>(strategy, factory, onNext, onError));
    }

    /**
     * Drops what the request had running or kept, then runs it anew.
     */
    public void start(int restartableId) {
        Request<?> request = mRequests.get(restartableId);
        if (request != null) {
            request.start();
        }
    }

    public void stop(int restartableId) {
        Request<?> request = mRequests.get(restartableId);
        if (request != null) {
            request.stop();
        }
    }

    @Override
    protected void onTakeView(View view) {
        super.onTakeView(view);
        // Each request hands over what is pending, or, when nothing is pending, what it kept, so a
        // re-attached view is rebuilt from kept results.
        for (int i = 0; i < mRequests.size(); i++) {
            mRequests.valueAt(i).deliver();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests stay registered; only their subscriptions and buffers are dropped.
        for (int i = 0; i < mRequests.size(); i++) {
            mRequests.valueAt(i).stop();
        }
    }

    private final class Request<R> {
        private final Strategy strategy;
        private final Factory<Observable<Result<R>>> factory;
        private final BiConsumer<View, Result<R>> onNext;
        private final BiConsumer<View, Throwable> onError;
        /** results not yet delivered (DELIVER_ONLY_ONCE, DELIVER_LATEST_EACH_ATTACH keep one) */
        private final List<Object> pending = new ArrayList<>();
        /** results delivered again on each attach (DELIVER_ALL_EACH_ATTACH, DELIVER_LATEST_EACH_ATTACH) */
        private final List<Object> kept = new ArrayList<>();
        private Disposable disposable;
        private boolean done;

        Request(Strategy strategy, Factory<Observable<Result<R>>> factory,
                BiConsumer<View, Result<R>> onNext, BiConsumer<View, Throwable> onError) {
            this.strategy = strategy;
            this.factory = factory;
            this.onNext = onNext;
            this.onError = onError;
        }

        void start() {
            // stop clears the old subscription and both buffers, so results of an earlier run
            // never mix with this one; done is reset so receive accepts items again.
            stop();
            done = false;
            // Items and the error both go through receive; deliver later tells them apart with
            // instanceof Throwable.
            disposable = factory.create().subscribe(this::receive, this::receive);
        }

        void stop() {
            if (disposable != null) {
                disposable.dispose();
                disposable = null;
            }
            pending.clear();
            kept.clear();
        }

        private void receive(Object item) {
            // After DELIVER_ONLY_ONCE takes its first item, anything still arriving is dropped,
            // including items from a source that emits synchronously before subscribe returns.
            if (done) {
                return;
            }
            switch (strategy) {
                case DELIVER_ONLY_ONCE:
                    done = true;
                    pending.add(item);
                    // disposable is null when the source emits synchronously inside subscribe:
                    // stop cleared it, and the assignment has not happened yet.
                    if (disposable != null) {
                        disposable.dispose();
                    }
                    break;
                case DELIVER_LATEST_EACH_ATTACH:
                    // Only the latest item survives. Results A then B arriving while detached
                    // leave both lists as [B]; the next attach shows B, and later attaches show B
                    // again from kept.
                    kept.clear();
                    kept.add(item);
                    pending.clear();
                    pending.add(item);
                    break;
                default:
                    // Any other strategy keeps every item, so each new attach with nothing pending
                    // replays the whole history.
                    kept.add(item);
                    pending.add(item);
                    break;
            }
            deliver();
        }

        /**
         * Hands the waiting results to the attached view; on a new attach the kept ones too.
         */
        void deliver() {
            View view = getView();
            if (view == null) {
                return;
            }
            // Pending wins when present. The copy keeps the loop unaffected if a callback starts
            // or stops this request and clears the lists.
            List<Object> items = new ArrayList<>(pending.isEmpty() ? kept : pending);
            pending.clear();
            for (Object item : items) {
                deliver(view, item);
            }
        }

        @SuppressWarnings("unchecked")
        private void deliver(View view, Object item) {
            try {
                if (item instanceof Throwable) {
                    onError.accept(view, (Throwable) item);
                } else {
                    onNext.accept(view, (Result<R>) item);
                }
            } catch (Exception e) {
                // BiConsumer.accept declares Exception, so callback failures are rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        }
    }
}
