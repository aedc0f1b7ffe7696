/*
 * Opens what a link item points to: another item, an agenda session, or otherwise its URL.
 * openInternalLinkItem returns a deferred Completable. Once subscribed, it branches on the target
 * type and looks up the target through ListItemHelper or SessionHelper, using the event found by
 * EventHelper in Realm. It then hands a built detail fragment to the caller's opener callback. URL
 * targets go through openUrlItem, which chooses between the provider's openUrl and the static
 * OpenUriProvider.openUri.
 */
package com.zalviren.carbon.provider.helper;

import android.content.Context;

import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.model.entity.InternalLinkItem;
import com.zalviren.carbon.model.entity.Item;
import com.zalviren.carbon.model.entity.OpenUrlItem;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.view.home.HomeActivity;
import com.zalviren.carbon.view.home.pages.events.agendadetail.AgendaDetailToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.customdetail.CustomDetailToolbarFragment;
import com.drarerex.frame.provider.manager.OpenUriProvider;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.provider.widget.OnAsyncSetter;

import io.reactivex.Completable;
import io.reactivex.Single;

public class OpenUrlItemHelper {

    private static final String TAG = "OpenUrlItemHelper";

    /**
     * Fetched from HomeActivity's component on each call, so that component must exist before a
     * link is opened.
     */
    private static EventInteractor getEventInteractor() {
        return HomeActivity.getHomeControllerComponent().eventInteractor();
    }

    /**
     * Adapts an item callback into a fragment callback. Each item received is wrapped in a
     * CustomDetailToolbarFragment carrying the event's timezone and id, then passed to
     * itemDetailOpener.
     */
    private static OnAsyncSetter<Item> createOpenItemAsyncSetter(
            final OnAsyncSetter<CustomDetailToolbarFragment> itemDetailOpener,
            final String timezone,
            final long eventId) {
        return new OnAsyncSetter<Item>() {
            @Override
            public void onObjectResult(Item item) {
                itemDetailOpener.onObjectResult(new CustomDetailToolbarFragment.Builder()
                        .item(item)
                        .timezone(timezone)
                        .eventId(eventId)
                        .build());
            }
        };
    }

    @SuppressWarnings("")
    public static synchronized Completable openInternalLinkItem(
            final Context context,
            final OpenUriProvider provider,
            InternalLinkItem item,
            final OnAsyncSetter<CustomDetailToolbarFragment> itemDetailOpener,
            final OnAsyncSetter<AgendaDetailToolbarFragment> sessionDetailOpener) {

        // The synchronized modifier only guards building this chain; nothing runs until it is
        // subscribed. fromCallable reads item at subscription, and a null item ends the
        // Completable with a NullPointerException instead of throwing here.
        return Single.fromCallable(() -> item)
                .flatMapCompletable(resolvedItem -> {
                    final long targetId = resolvedItem.getTargetId();
                    final String targetType = resolvedItem.getTargetType();

                    /* Open Item */
                    if ("item".equals(targetType)) {
                        // The target is another item, resolved against the event the user is
                        // currently inside.
                        return RealmInteractorImpl.getRealmInstance().flatMapCompletable(realm -> {
                            Event insideEvent = EventHelper.getInsideEvent(realm);
                            // -1 is passed as the event id when no inside event is stored.
                            return ListItemHelper.getLinkedItem(getEventInteractor(), insideEvent != null ? insideEvent.getId() : -1, targetId).flatMapCompletable(linkedItem -> {
                                // The item's component supplies the owning event id, and that
                                // event's timezone must be non-empty for the detail screen. If
                                // either is missing, the flow falls through to the error below.
                                Component component = linkedItem.getComponent(realm);
                                if (component != null) {
                                    final long eventId = component.getEventId();
                                    String timezone = EventHelper.getEventTimezone(eventId);
                                    if (TextUtilsFrame.isNotEmpty(timezone)) {
                                        // If openItem reports an item through the adapter,
                                        // itemDetailOpener gets a fragment with this timezone and
                                        // eventId. Completion is signalled right away, without
                                        // waiting for that callback.
                                        ListItemHelper.openItem(context, provider, linkedItem, createOpenItemAsyncSetter(itemDetailOpener, timezone, eventId));
                                        return Completable.complete();
                                    }
                                }
                                return Completable.error(new RuntimeException("Couldn't open internal linked item by id: " + targetId));
                            });
                        });
                    }

                    /* Open Session */
                    else if ("session".equals(targetType)) {
                        return RealmInteractorImpl.getRealmInstance().flatMapCompletable(realm -> {
                            Event insideEvent = EventHelper.getInsideEvent(realm);
                            return SessionHelper.getLinkedSession(getEventInteractor(), insideEvent != null ? insideEvent.getId() : -1, targetId).flatMapCompletable(session -> {
                                // The fragment is prepared from targetId, not from the fetched
                                // session, so the lookup above acts as a check that the linked
                                // session can be obtained. A null fragment ends in an error.
                                AgendaDetailToolbarFragment targetFragment = SessionHelper.prepareAgendaDetailFragment(targetId);
                                if (targetFragment != null) {
                                    sessionDetailOpener.onObjectResult(targetFragment);
                                    return Completable.complete();
                                }
                                return Completable.error(new RuntimeException("Couldn't open internal linked session by id: " + targetId));
                            });
                        });
                    }

                    /* Open external url */
                    else if (TextUtilsFrame.isNotEmpty(resolvedItem.getUrl())) {
                        // Any other target type, including null, falls back to the item's URL when
                        // one is set. InternalLinkItem is passed here as an OpenUrlItem.
                        openUrlItem(context, provider, resolvedItem);
                        return Completable.complete();
                    }

                    // Reached when the type is neither item nor session and no URL is set. The
                    // message reports all three fields for diagnosis.
                    return Completable.error(new NullPointerException("Couldn't open internal internalLinkItem with type:" + item.getTargetType()
                            + " targetId:" + item.getTargetId()
                            + " targetUrl:" + item.getUrl()));
                });
    }

    /**
     * OpenUrlItem
     */
    public static synchronized void openUrlItem(final Context context,
                                                final OpenUriProvider provider,
                                                final OpenUrlItem item) {
        // Uses the item's own URL. The overload below lets a caller pass a different URL while
        // keeping the item's web platform setting.
        openUrlItem(context, provider, item, item.getUrl());
    }

    public static synchronized void openUrlItem(final Context context,
                                                final OpenUriProvider provider,
                                                final OpenUrlItem item,
                                                String url) {
        // When this check fails, nothing is opened and no error is reported.
        if (TextUtilsFrame.isNotEmpty(url)) {
            if (url.contains("http")) {
                if ("inApp".equals(item.getWebPlatform())) {
                    provider.openUrl(url);
                    return;
                }
            }

            // Non-web URLs, and web URLs whose platform is not "inApp", are opened through the
            // static openUri with the given context.
            OpenUriProvider.openUri(context, url);
        }
    }
}
