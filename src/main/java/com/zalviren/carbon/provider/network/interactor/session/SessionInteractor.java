/*
 * Declares session calls: setting join status with an optional reminder, joining, paging a
 * session's attendees, and rating a session. The ids follow the event, component and session
 * nesting of the server paths.
 */
package com.zalviren.carbon.provider.network.interactor.session;

import androidx.annotation.Nullable;

import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.model.entity.SessionExchange;
import com.zalviren.carbon.model.entity.jsonapi.PaginationHolder;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface SessionInteractor {

    /**
     * A null reminderMinutes sends no reminder value in the join request.
     */
    Single<Session> updateJoinStatusJsonApi(long eventId, long componentId, long sessionId, boolean join,
                                            @Nullable Integer reminderMinutes);

    Single<SessionExchange> joinSession(long eventId, long componentId, long sessionId, boolean join);

    /**
     * When refresh is set, or url is empty, paging restarts from the first page.
     */
    Single<PaginationHolder<List<Attendee>>> getAttendeeListPage(boolean refresh, @Nullable String url, long eventId,
                                                                 long componentId, long sessionId);

    Completable rateSession(long eventId, long componentId, long sessionId, float rating, String review,
                            boolean anonymous);
}
