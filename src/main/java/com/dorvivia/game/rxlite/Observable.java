/*
 * A lazy single-value stream. subscribe builds a runnable that calls the source and passes the
 * value or the throwable to deliver, and each subscribe runs the source again. subscribeOn and
 * observeOn change this same object and return it, so every subscriber of one instance shares its
 * schedulers.
 */
package com.dorvivia.game.rxlite;

import com.dorvivia.game.function.Consumer;
import com.dorvivia.game.rxlite.scheduler.Scheduler;

import java.util.concurrent.Callable;

/**
 * One value computed by a source, delivered once to onNext, or its failure to onError. As in Rx,
 * the first subscribeOn decides where the source runs and observeOn where the result is delivered;
 * without them both happen on the subscribing thread.
 */
public final class Observable<T> {

    private final Callable<T> mSource;
    private Scheduler mSubscribeOn;
    private Scheduler mObserveOn;

    private Observable(Callable<T> source) {
        mSource = source;
    }

    public static <T> Observable<T> fromCallable(Callable<T> source) {
        return new Observable<>(source);
    }

    public Observable<T> subscribeOn(Scheduler scheduler) {
        if (mSubscribeOn == null) {
            mSubscribeOn = scheduler;
        }
        return this;
    }

    public Observable<T> observeOn(Scheduler scheduler) {
        // Unlike subscribeOn, the last observeOn call wins.
        mObserveOn = scheduler;
        return this;
    }

    public void subscribe(final Consumer<T> onNext, final Consumer<Throwable> onError) {
        Runnable work = () -> {
            final T value;
            try {
                value = mSource.call();
            } catch (Throwable e) {
                deliver(() -> onError.accept(e));
                return;
            }
            deliver(() -> onNext.accept(value));
        };
        // Without subscribeOn and observeOn, subscribe returns only after the source has run and
        // the result has been delivered.
        if (mSubscribeOn == null) {
            work.run();
        } else {
            mSubscribeOn.schedule(work);
        }
    }

    private void deliver(Runnable result) {
        if (mObserveOn == null) {
            result.run();
        } else {
            mObserveOn.schedule(result);
        }
    }
}
