/*
 * Implements the session calls on SessionService, reached through a Single that supplies the
 * service. Join calls convert the JSON:API exchange and store it in Realm. updateJoinStatusJsonApi
 * also updates the stored session and its reminder. Attendee pages are merged with stored
 * attendees and keep the document's meta and links for the next page.
 */
package com.zalviren.carbon.provider.network.interactor.session;

import androidx.annotation.Nullable;

import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.model.entity.SessionExchange;
import com.zalviren.carbon.model.entity.jsonapi.PaginationHolder;
import com.zalviren.carbon.model.request.RatingRequest;
import com.zalviren.carbon.model.request.SessionJoinRequest;
import com.zalviren.carbon.provider.helper.AttendeeHelper;
import com.zalviren.carbon.provider.helper.SessionHelper;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.network.service.SessionService;
import com.drarerex.frame.provider.utils.TextUtilsFrame;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SessionInteractorImpl implements SessionInteractor {

    private final Single<SessionService> sessionServiceSingle;

    public SessionInteractorImpl(Single<SessionService> sessionServiceSingle) {
        this.sessionServiceSingle = sessionServiceSingle;
    }

    /**
     * The exchange the server answers with is stored and the session's reminder follows it; the
     * stored session comes back with its new exchange.
     */
    @Override
    public Single<Session> updateJoinStatusJsonApi(long eventId, long componentId, long sessionId, boolean join,
                                                   @Nullable Integer reminderMinutes) {
        // Minutes become seconds for the request; for example, 15 gives 900. Null stays null.
        Integer reminderSeconds = reminderMinutes != null ? (int) TimeUnit.MINUTES.toSeconds(reminderMinutes) : null;
        return sessionServiceSingle
                .flatMap(service -> service.updateJoinStatusJsonApi(eventId, componentId, sessionId,
                        new SessionJoinRequest(join, reminderSeconds)).singleOrError())
                .map(document -> SessionExchange.fromJsonApi(Collections.singletonList(document.get())).get(0))
                .flatMap(exchange -> {
                    // The exchange is stored before the session lookup, so it stays saved even
                    // when the session is missing.
                    RealmInteractorImpl.copyToRealmOrUpdateSync(exchange);
                    Session session = SessionHelper.getSession(sessionId);
                    // A missing session becomes an error of this Single instead of a null
                    // emission.
                    if (session == null) return Single.error(new NullPointerException("No session with id " + sessionId));
                    session.setSessionExchange(exchange);
                    // The session is emitted only after the reminder Completable finishes. If that
                    // fails, the error is emitted instead.
                    return SessionHelper.handleSessionReminder(session, exchange).andThen(Single.just(session));
                });
    }

    /**
     * The stored exchange is replaced by the server's answer, which is returned.
     */
    @Override
    public Single<SessionExchange> joinSession(long eventId, long componentId, long sessionId, boolean join) {
        // Uses the same endpoint as updateJoinStatusJsonApi with no reminder, and leaves the
        // session and its reminder untouched.
        return sessionServiceSingle
                .flatMap(service -> service.updateJoinStatusJsonApi(eventId, componentId, sessionId,
                        new SessionJoinRequest(join, null)).singleOrError())
                .map(document -> {
                    // fromJsonApi takes a list, so the single document is wrapped and its first
                    // result taken.
                    SessionExchange exchange = SessionExchange.fromJsonApi(Collections.singletonList(document.get())).get(0);
                    RealmInteractorImpl.copyToRealmOrUpdateSync(exchange);
                    return exchange;
                });
    }

    /**
     * A refresh starts from the first page; otherwise the given url (or its "?…" page query on
     * the session's attendee path) is loaded.
     */
    @Override
    public Single<PaginationHolder<List<Attendee>>> getAttendeeListPage(boolean refresh, @Nullable String url, long eventId,
                                                                        long componentId, long sessionId) {
        // Example: event 3, component 4, session 5 give
        // "v4/events/3/components/4/sessions/5/attendees".
        String path = String.format("v4/events/%1$s/components/%2$s/sessions/%3$s/attendees", eventId, componentId, sessionId);
        // Three cases apply. A refresh or an empty url loads path. A url "?page=2" loads path +
        // "?page=2". Any other url, such as a full next link, is loaded as given.
        String pageUrl = refresh || !TextUtilsFrame.isNotEmpty(url) ? path : url.startsWith("?") ? path + url : url;
        // The attendees pass through AttendeeHelper.updateAttendeeListFromRealm before being
        // paired with the meta and links that drive the next page request.
        return sessionServiceSingle
                .flatMap(service -> service.getAttendeeListJsonApi(pageUrl).singleOrError())
                .map(document -> new PaginationHolder<>(AttendeeHelper.updateAttendeeListFromRealm(Attendee.fromJsonApi(document)),
                        document.getMetaJsonApi(), document.getLinkJsonApi()));
    }

    @Override
    public Completable rateSession(long eventId, long componentId, long sessionId, float rating, String review,
                                   boolean anonymous) {
        // Completes when the service Observable completes; the BaseResponse is discarded.
        return sessionServiceSingle
                .flatMapCompletable(service -> service.rateSession(eventId, componentId, sessionId,
                        new RatingRequest(rating, review, anonymous)).ignoreElements());
    }
}
