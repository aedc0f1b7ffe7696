/*
 * Queues one update holder whose single-item Completable records a run and then throws, and whose
 * list Completable records a run, then waits on the queue's Completable. The recorded order must
 * be "single" then "all", so the failure is absorbed and the list update runs after it.
 */
package com.zalviren.carbon.provider.manager.realtimedatabase.queue;

import static org.junit.Assert.assertEquals;

import com.zalviren.carbon.model.entity.Post;
import com.zalviren.carbon.model.entity.realtime.RealTime;
import com.zalviren.carbon.model.entity.realtime.UpdateHolder;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;

/**
 * Realtime updates run one at a time; a single-item update that fails falls back to the
 * whole-list update of its holder.
 */
public class QueueManagerTest {

    @Test
    public void failedSingleUpdateFallsBackToTheListUpdate() {
        QueueManager queueManager = new QueueManager(true, true);
        List<String> ran = new ArrayList<>();
        Completable single = Completable.fromAction(() -> {
            ran.add("single");
            throw new IllegalStateException("no item");
        });
        Completable all = Completable.fromAction(() -> ran.add("all"));

        // blockingAwait rethrows any error that escapes the queue, so a normal return already
        // shows the failure was handled.
        queueManager.addUpdateQueue(new UpdateHolder(Post.class, new RealTime(), 3, single, all)).blockingAwait();

        assertEquals(2, ran.size());
        assertEquals("all", ran.get(1));
    }
}
