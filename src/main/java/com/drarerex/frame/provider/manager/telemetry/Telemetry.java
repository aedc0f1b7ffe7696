package com.drarerex.frame.provider.manager.telemetry;

import com.drarerex.frame.provider.helper.Logger;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * An analytics service: set up once, then told of events.
 */
public interface Telemetry<E extends TelemetryEvent> {

    void initialize();

    void sendEvent(E event);

    void sendScreen(E event);

    Completable trackAsync(E event);

    default void log(E event) {
        sendEvent(event);
    }

    default Completable logAsync(E event) {
        return Completable.fromAction(() -> log(event));
    }

    /**
     * Runs the task in the background; a failure is only logged.
     */
    default Disposable executeTask(Completable task) {
        return task.subscribeOn(Schedulers.io())
                .subscribe(() -> {
                }, throwable -> Logger.error("Telemetry", "executeTask: ", throwable));
    }
}
