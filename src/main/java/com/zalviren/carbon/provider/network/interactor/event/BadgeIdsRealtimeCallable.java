/*
 * Defers handing a BadgeIdsRealtime to EventInteractorImpl.passBadgeIdsRealtime until call() runs,
 * then returns the same object as the result.
 */
package com.zalviren.carbon.provider.network.interactor.event;

import com.zalviren.carbon.model.entity.realtime.BadgeIdsRealtime;

import java.util.concurrent.Callable;

public final class BadgeIdsRealtimeCallable implements Callable<BadgeIdsRealtime> {
    public final BadgeIdsRealtime badgeIdsRealtime;

    public BadgeIdsRealtimeCallable(BadgeIdsRealtime badgeIdsRealtime) {
        this.badgeIdsRealtime = badgeIdsRealtime;
    }

    @Override // java.util.concurrent.Callable
    public final BadgeIdsRealtime call() throws Exception {
        BadgeIdsRealtime badgeIdsRealtime = this.badgeIdsRealtime;
        // Any exception thrown here escapes call() unchanged, so the caller sees it and gets no
        // result.
        EventInteractorImpl.passBadgeIdsRealtime(badgeIdsRealtime);
        return badgeIdsRealtime;
    }
}
