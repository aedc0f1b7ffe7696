package com.zalviren.carbon.provider.manager.realtimedatabase.queue;

import com.zalviren.carbon.model.entity.realtime.UpdateHolder;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.PriorityQueue;
import java.util.concurrent.Executors;

/**
 * Runs the local updates of realtime changes one by one, the holder with the lowest order first.
 * A single-item update that fails falls back to the holder's whole-list update.
 */
public class QueueManager {

    private final boolean isSequential;
    private final boolean skipDuplicates;
    private final PriorityQueue<UpdateHolder> queue = new PriorityQueue<>();
    private final CompositeDisposable updateDisposables = new CompositeDisposable();
    private final Scheduler scheduler = Schedulers.from(Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    }));

    /**
     * @param isSequential   one update at a time, on the queue's own thread
     * @param skipDuplicates a holder equal to one still waiting is not queued again
     */
    public QueueManager(boolean isSequential, boolean skipDuplicates) {
        this.isSequential = isSequential;
        this.skipDuplicates = skipDuplicates;
    }

    public synchronized void addUpdateDisposable(Disposable disposable) {
        updateDisposables.add(disposable);
    }

    public synchronized Completable addUpdateQueue(UpdateHolder updateHolder) {
        if (skipDuplicates && queue.contains(updateHolder)) return Completable.complete();
        queue.add(updateHolder);
        Completable next = Completable.fromAction(() -> runNext().blockingAwait());
        return isSequential ? next.subscribeOn(scheduler) : next;
    }

    private Completable runNext() {
        UpdateHolder holder;
        synchronized (this) {
            holder = queue.poll();
        }
        if (holder == null) return Completable.complete();
        Completable single = holder.getCompletableSingle();
        Completable all = holder.getCompletableAll();
        if (single == null) return all != null ? all : Completable.complete();
        return all != null ? single.onErrorResumeNext(throwable -> all) : single;
    }
}
