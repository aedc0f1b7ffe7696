package com.zalviren.carbon.provider.network.interactor.event;

import com.zalviren.carbon.model.entity.Item;
import com.zalviren.carbon.model.entity.ItemExchange;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.model.entity.jsonapi.ItemJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.MidiEventJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.PostJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.SessionJsonApi;
import com.zalviren.carbon.model.entity.realtime.BadgeIdsRealtime;
import com.zalviren.carbon.model.response.CarbonArrayDocument;
import com.zalviren.carbon.provider.helper.EventHelper;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.network.service.EventService;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.provider.widget.OnAsyncGetter;
import com.drarerex.frame.provider.widget.AsyncGetterDefaults;

import io.reactivex.Completable;
import io.reactivex.Single;
import java.util.List;

public class EventInteractorImpl implements EventInteractor {

    /**
     * Every request starts from this Single, so no call reaches the service until the returned
     * stream is subscribed.
     */
    private final Single<EventService> eventServiceSingle;

    private Completable getUserSpecificItemExchangeList(long eventId, long userId) {
        return eventServiceSingle
                .flatMap(eventService -> eventService.getUserSpecificItemExchangeList(eventId, userId).I())
                .flatMap(document -> RealmInteractorImpl.copyToRealmOrUpdateAsync(ItemExchange.fromJsonApi(document)))
                .r()
                .onErrorResumeNext(error -> onUserSpecificItemExchangeListError(error));
    }

    private Single<CarbonArrayDocument<PostJsonApi>> getWallPostListJsonApiPage(String nextUrl, long eventId, long componentId) {
        return eventServiceSingle
                .flatMap(eventService -> eventService.getPostListJsonApi(new StringBuilder()
                        .append(String.format("v4/events/%1$s/components/%2$s/posts", eventId, componentId))
                        .append(!TextUtilsFrame.isNotEmpty(nextUrl) ? "" : nextUrl)
                        .toString()).I());
    }

    private Single<List<MidiEventJsonApi>> getWholeEventListJsonApi() {
        // fromCallable defers building the URL until subscription, so nothing is requested before
        // then.
        return Single.fromCallable(() -> "v4/events")
                .flatMap(url -> getWholeEventListByUrl(url));
    }

    private Single<List<ItemJsonApi>> getWholeItemListJsonApi(long eventId, long componentId, long lastTimestamp) {
        return Single.fromCallable(() -> String.format("v4/events/%1$s/components/%2$s/items", eventId, componentId))
                .flatMap(url -> EventHelper.getTimestampDifferenceUrl(url, lastTimestamp))
                .flatMap(nextUrl -> getWholeItemListByUrl(eventId, componentId, nextUrl));
    }

    private Single<List<MidiEventJsonApi>> getWholeMyEventListJsonApi() {
        return Single.fromCallable(() -> "v4/events/attended")
                .flatMap(url -> getWholeMyEventListByUrl(url));
    }

    private Single<List<SessionJsonApi>> getWholeSessionListJsonApi(long eventId, long componentId, long lastTimestamp) {
        return Single.fromCallable(() -> String.format("v4/events/%1$s/components/%2$s/sessions", eventId, componentId))
                .flatMap(url -> EventHelper.getTimestampDifferenceUrl(url, lastTimestamp))
                .flatMap(nextUrl -> getWholeSessionListByUrl(eventId, componentId, nextUrl));
    }

    private Single<List<ItemJsonApi>> getWholeUnknownItemListJsonApi(long eventId, String nextUrl) {
        // nextUrl goes straight to the helper along with one getter for the first-page URL and one
        // that loads a page; sessions below use the same shape.
        return EventHelper.getWholeUnknownChildListJsonApi(nextUrl, new OnAsyncGetter() {
            // first page url
            @Override
            public String onGet() {
                return String.format("v4/events/%1$s/items", eventId);
            }

            @Override
            public Object onGet(Object o) {
                return AsyncGetterDefaults.onGetWithArgDefault(this, o);
            }

            public List onGetList() {
                return AsyncGetterDefaults.onGetListDefault(this);
            }

            public List onGetList(Object o) {
                return AsyncGetterDefaults.onGetListWithArgDefault(this, o);
            }
        }, new OnAsyncGetter() {
            // loads the page at the given url
            @Override
            public Object onGet(Object o) {
                // The page argument is cast to String, so any other type throws
                // ClassCastException.
                return onGet((String) o);
            }

            public Single<CarbonArrayDocument<ItemJsonApi>> onGet(String url) {
                return EventInteractorImpl.this.getUnknownItemListJsonApi(url);
            }

            @Override
            public Object onGet() {
                return AsyncGetterDefaults.onGetDefault(this);
            }

            public List onGetList() {
                return AsyncGetterDefaults.onGetListDefault(this);
            }

            public List onGetList(Object o) {
                return AsyncGetterDefaults.onGetListWithArgDefault(this, o);
            }
        });
    }

    private Single<List<SessionJsonApi>> getWholeUnknownSessionListJsonApi(long eventId, String nextUrl) {
        return EventHelper.getWholeUnknownChildListJsonApi(nextUrl, new OnAsyncGetter() {
            // first page url
            @Override
            public String onGet() {
                return String.format("v4/events/%1$s/sessions", eventId);
            }

            @Override
            public Object onGet(Object o) {
                return AsyncGetterDefaults.onGetWithArgDefault(this, o);
            }

            public List onGetList() {
                return AsyncGetterDefaults.onGetListDefault(this);
            }

            public List onGetList(Object o) {
                return AsyncGetterDefaults.onGetListWithArgDefault(this, o);
            }
        }, new OnAsyncGetter() {
            // loads the page at the given url
            @Override
            public Object onGet(Object o) {
                return onGet((String) o);
            }

            public Single<CarbonArrayDocument<SessionJsonApi>> onGet(String url) {
                return EventInteractorImpl.this.getUnknownSessionListJsonApi(url);
            }

            @Override
            public Object onGet() {
                return AsyncGetterDefaults.onGetDefault(this);
            }

            public List onGetList() {
                return AsyncGetterDefaults.onGetListDefault(this);
            }

            public List onGetList(Object o) {
                return AsyncGetterDefaults.onGetListWithArgDefault(this, o);
            }
        });
    }

    private Completable handleBadgeIdsRealtimeTask(BadgeIdsRealtime dataFrame, int componentType) {
        // If the callable throws, the Single errors and onBadgeIdsRealtime is never called.
        return Single.fromCallable(new BadgeIdsRealtimeCallable(dataFrame))
                .flatMapCompletable(badgeIdsRealtime -> onBadgeIdsRealtime(componentType, badgeIdsRealtime));
    }

    private Single<List<Item>> handleItemListResponse(List<ItemJsonApi> jsonApiList) {
        // Shorthand for the two-argument overload with -1L fixed as the second argument.
        return handleItemListResponse(jsonApiList, -1L);
    }

    private Single<List<Session>> handleSessionListResponse(List<SessionJsonApi> jsonApiList) {
        // Shorthand for the three-argument overload with -1L and false fixed.
        return handleSessionListResponse(jsonApiList, -1L, false);
    }
}
