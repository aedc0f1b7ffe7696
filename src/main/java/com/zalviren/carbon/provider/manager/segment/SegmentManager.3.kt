package com.zalviren.carbon.provider.manager.segment

import com.zalviren.carbon.model.entity.Item
import com.zalviren.carbon.model.entity.LiveStream
import com.zalviren.carbon.model.entity.Post
import com.zalviren.carbon.model.entity.Property
import com.zalviren.carbon.model.entity.Session
import com.zalviren.carbon.model.entity.User
import com.zalviren.carbon.model.entity.VideoRoom
import com.zalviren.carbon.provider.helper.ListItemHelper
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener
import com.drarerex.frame.provider.manager.telemetry.Telemetry
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.realm.Realm

// Builds Segment events for user actions and hands them to logAsync.
class SegmentManager : CarbonTelemetryListener, Telemetry<SegmentEvent> {

    /**
     * The Single.create block runs on each subscription, so every subscriber builds and logs its
     * own event. An exception thrown inside the block becomes the Completable's error.
     */
    override fun trackItemClickAsync(item: Item): Completable {
        return Single.create { emitter: SingleEmitter<SegmentEvent> ->
            val segmentEvent =
                SegmentEvent(getEventClickKey("item"), "Item Clicked")
            val eventProperties =
                getComponentChildClickProperties(
                    item.id,
                    item.componentId
                )
            eventProperties.put("type", "Item")
            eventProperties.put("name", item.name)
            segmentEvent.setProperties(eventProperties)
            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent: SegmentEvent -> logAsync(segmentEvent) }
    }

    /**
     * This uses the same child property set as the click event; only the event key and name
     * differ.
     */
    override fun trackItemViewAsync(item: Item): Completable {
        return Single.create { emitter: SingleEmitter<SegmentEvent> ->
            val segmentEvent = SegmentEvent(getEventViewKey("item"), "Item Viewed")
            val eventProperties =
                getComponentChildClickProperties(
                    item.id,
                    item.componentId
                )
            eventProperties.put("type", "Item")
            eventProperties.put("name", item.name)
            segmentEvent.setProperties(eventProperties)
            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent: SegmentEvent -> logAsync(segmentEvent) }
    }

    /**
     * The payload matches the item view and click events. Only the content-view key tells them
     * apart downstream.
     */
    override fun trackItemContentViewAsync(item: Item): Completable {
        return Single.create { emitter: SingleEmitter<SegmentEvent> ->
            val segmentEvent =
                SegmentEvent(getEventContentViewKey("item"), "Item Content Viewed")
            val eventProperties =
                getComponentChildClickProperties(
                    item.id,
                    item.componentId
                )
            eventProperties.put("type", "Item")
            eventProperties.put("name", item.name)
            segmentEvent.setProperties(eventProperties)
            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent: SegmentEvent -> logAsync(segmentEvent) }
    }

    /**
     * The fully qualified Map type keeps it apart from Kotlin's Map. Its properties use the same
     * child layout as items.
     */
    override fun trackMapViewAsync(map: com.zalviren.carbon.model.entity.Map): Completable {
        return Single.create { emitter: SingleEmitter<SegmentEvent> ->
            val segmentEvent = SegmentEvent(getEventViewKey("map"), "Map Viewed")
            val eventProperties =
                getComponentChildClickProperties(
                    map.id,
                    map.componentId
                )
            eventProperties.put("type", "Map")
            eventProperties.put("name", map.name)
            segmentEvent.setProperties(eventProperties)
            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent: SegmentEvent -> logAsync(segmentEvent) }
    }

    override fun trackPostClickAsync(post: Post): Completable {
        return Single.create { emitter: SingleEmitter<SegmentEvent> ->
            val event =
                SegmentEvent(getEventClickKey("post"), "Post Clicked")
            val eventProperties =
                getComponentChildClickProperties(
                    post.id,
                    post.componentId
                )
            eventProperties.put("type", "Post")
            // The name is copied from the "component_name" entry, so it depends on
            // getComponentChildClickProperties having filled that key first. If the key is absent,
            // name is null.
            eventProperties.put("name", eventProperties.get("component_name"))
            event.setProperties(eventProperties)
            emitter.onSuccess(event)
        }.flatMapCompletable { segmentEvent: SegmentEvent -> logAsync(segmentEvent) }
    }

    override fun trackPostViewAsync(post: Post): Completable {
        return Single.create { emitter: SingleEmitter<SegmentEvent> ->
            val segmentEvent = SegmentEvent(getEventViewKey("post"), "Post Viewed")
            val eventProperties =
                getComponentChildClickProperties(
                    post.id,
                    post.componentId
                )
            eventProperties.put("type", "Post")
            eventProperties.put("name", eventProperties.get("component_name"))
            segmentEvent.setProperties(eventProperties)
            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent: SegmentEvent -> logAsync(segmentEvent) }
    }

    /**
     * Live stream events use "live_stream" in the key and "LiveStream" as the type value. Both
     * must change together.
     */
    override fun trackLiveStreamClickAsync(liveStream: LiveStream): Completable {
        return Single.create { emitter: SingleEmitter<SegmentEvent> ->
            val segmentEvent = SegmentEvent(
                getEventClickKey("live_stream"),
                "LiveStream Clicked"
            )
            val eventProperties =
                getComponentChildClickProperties(
                    liveStream.id,
                    liveStream.componentId
                )
            eventProperties.put("type", "LiveStream")
            eventProperties.put("name", eventProperties.get("component_name"))
            segmentEvent.setProperties(eventProperties)
            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent: SegmentEvent -> logAsync(segmentEvent) }
    }

    override fun trackLiveStreamViewAsync(liveStream: LiveStream): Completable {
        return Single.create { emitter: SingleEmitter<SegmentEvent> ->
            val segmentEvent = SegmentEvent(
                getEventViewKey("live_stream"),
                "LiveStream Viewed"
            )
            val eventProperties =
                getComponentChildClickProperties(
                    liveStream.id,
                    liveStream.componentId
                )
            eventProperties.put("type", "LiveStream")
            eventProperties.put("name", eventProperties.get("component_name"))
            segmentEvent.setProperties(eventProperties)
            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent: SegmentEvent -> logAsync(segmentEvent) }
    }

    /**
     * Identification of the current user runs first, and the "Logged In" event is built only after
     * it completes. If identifyAsync fails, the login event is never logged. myself is read at
     * subscription time, not when trackLogin is called.
     */
    override fun trackLogin(providerType: String): Completable {
        return Single.fromCallable { myself } .flatMapCompletable { myself ->
            identifyAsync(
                myself
            )
        } .andThen(Single.create { emitter: SingleEmitter<SegmentEvent> ->
            val segmentEvent = SegmentEvent(
                getUserActionKey("log_in"),
                "Logged In"
            )
            // The map is read-only and holds only the provider. The raw providerType is translated
            // by getSegmentLoginProviderType before it is sent.
            val properties =
                mapOf("provider" to getSegmentLoginProviderType(providerType))
            segmentEvent.setProperties(properties)
            emitter.onSuccess(segmentEvent)
        })
            .flatMapCompletable { segmentEvent: SegmentEvent ->
                logAsync(
                    segmentEvent
                )
            }
    }

    override fun trackLogout(): Completable {
        return Single.create { emitter: SingleEmitter<SegmentEvent> ->
            val segmentEvent =
                SegmentEvent(getUserActionKey("log_out"), "Logged Out")
            // This shares insideEventProperties with the language change event, so a change there
            // affects both.
            segmentEvent.setProperties(insideEventProperties)
            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent: SegmentEvent -> logAsync(segmentEvent) }
    }

    override fun trackLiveStreamChatMessageAsync(liveStreamId: Long): Completable {
        // The Realm is closed when use exits, including the early return for a missing live
        // stream. The event is built from the liveStream value read inside the block.
        return Single.create { emitter: SingleEmitter<SegmentEvent> ->
            Realm.getDefaultInstance().use { realm: Realm ->
                // Nothing is emitted when the live stream is not stored locally
                val liveStream =
                    RealmInteractorImpl.getAndCopyFromRealmById(
                        realm,
                        LiveStream::class.java,
                        liveStreamId
                    ) ?: return@use
                val segmentEvent = SegmentEvent(
                    getChatMessageSendKey("live_stream"),
                    "Message Sent"
                )
                val eventProperties =
                    getComponentChildClickProperties(
                        liveStream.id,
                        liveStream.componentId
                    )
                eventProperties.put("type", "LiveStream")
                // The name comes from the stored component and is null when the component is
                // missing. Other live stream events read "component_name" from the property map
                // instead.
                eventProperties.put("name", liveStream.component?.name)
                segmentEvent.setProperties(eventProperties)
                emitter.onSuccess(segmentEvent)
            }
        }.flatMapCompletable { segmentEvent: SegmentEvent -> logAsync(segmentEvent) }
    }

    override fun trackItemChatMessageAsync(itemId: Long): Completable {
        // ListItemHelper.getItem may return null. The event is still sent, with null id,
        // componentId and name, rather than being dropped as in the live stream chat case.
        return Single.create { emitter: SingleEmitter<SegmentEvent> ->
            val item = ListItemHelper.getItem(itemId)
            val segmentEvent =
                SegmentEvent(getChatMessageSendKey("item"), "Message Sent")
            val eventProperties =
                getComponentChildClickProperties(
                    item?.id,
                    item?.componentId
                )
            eventProperties.put("type", "Item")
            eventProperties.put("name", item?.name)
            segmentEvent.setProperties(eventProperties)
            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent: SegmentEvent -> logAsync(segmentEvent) }
    }

    override fun trackLiveStreamWatchingAsync(liveStream: LiveStream): Completable {
        return Single.create { emitter: SingleEmitter<SegmentEvent> ->
            val segmentEvent =
                SegmentEvent(getEventStreamWatchingKey("live_stream"), "Stream Watching")
            val eventProperties =
                getComponentChildClickProperties(
                    liveStream.id,
                    liveStream.componentId
                )
            eventProperties.put("type", "LiveStream")
            // Here a missing component or component name becomes an empty string. The chat message
            // event sends null in the same case.
            eventProperties.put(
                "name",
                if (liveStream.component != null && liveStream.component!!.name != null) liveStream.component!!.name else ""
            )
            segmentEvent.setProperties(eventProperties)
            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent: SegmentEvent -> logAsync(segmentEvent) }
    }

    /**
     * The key is built with the item-click helper and "schedule_meeting". The event is logged on
     * the click, before any meeting exists.
     */
    override fun trackItemScheduleMeetingClickAsync(item: Item): Completable {
        return Single.create { emitter: SingleEmitter<SegmentEvent> ->
            val segmentEvent = SegmentEvent(
                getEventItemClickKey("schedule_meeting"),
                "Meeting Scheduled"
            )
            val eventProperties =
                getComponentChildClickProperties(
                    item.id,
                    item.componentId
                )
            eventProperties.put("type", "Item")
            eventProperties.put("name", item.name)
            segmentEvent.setProperties(eventProperties)
            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent: SegmentEvent -> logAsync(segmentEvent) }
    }

    override fun trackExternalLinkClickAsync(
        parentSessionId: Long?,
        parentItemId: Long?,
        property: Property
    ): Completable {
        return Single.create { emitter: SingleEmitter<SegmentEvent> ->
            val segmentEvent: SegmentEvent =
                if (parentSessionId != null && parentSessionId != 0L) {
                    SegmentEvent(
                        getEventSessionClickKey("external_link"),
                        "External Link Clicked"
                    )
                } else {
                    SegmentEvent(
                        getEventItemClickKey("external_link"),
                        "External Link Clicked"
                    )
                }
            // All property content, including the parent ids, comes from
            // getExternalLinkClickProperties. This method only chooses between the session key and
            // the item key.
            val eventProperties: MutableMap<String, Any?> =
                getExternalLinkClickProperties(parentSessionId, parentItemId, property)
            segmentEvent.setProperties(eventProperties)
            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent: SegmentEvent -> logAsync(segmentEvent) }
    }

    override fun trackInternalLinkClickAsync(
        parentSessionId: Long?,
        parentItemId: Long?,
        item: Item
    ): Completable {
        return Single.create { emitter: SingleEmitter<SegmentEvent> ->
            val segmentEvent: SegmentEvent =
                if (parentSessionId != null && parentSessionId != 0L) {
                    SegmentEvent(
                        getEventSessionClickKey("internal_link"),
                        "Internal Link Clicked"
                    )
                } else {
                    SegmentEvent(
                        getEventItemClickKey("internal_link"),
                        "Internal Link Clicked"
                    )
                }
            // The three internal link overloads share the key choice and differ only in which
            // property builder they call.
            val eventProperties: MutableMap<String, Any?> =
                getInternalLinkClickItemProperties(parentSessionId, parentItemId, item)
            segmentEvent.setProperties(eventProperties)
            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent: SegmentEvent -> logAsync(segmentEvent) }
    }

    override fun trackInternalLinkClickAsync(
        parentSessionId: Long?,
        parentItemId: Long?,
        session: Session
    ): Completable {
        return Single.create { emitter: SingleEmitter<SegmentEvent> ->
            val segmentEvent: SegmentEvent =
                if (parentSessionId != null && parentSessionId != 0L) {
                    SegmentEvent(
                        getEventSessionClickKey("internal_link"),
                        "Internal Link Clicked"
                    )
                } else {
                    SegmentEvent(
                        getEventItemClickKey("internal_link"),
                        "Internal Link Clicked"
                    )
                }
            val eventProperties: MutableMap<String, Any?> =
                getInternalLinkClickSessionProperties(parentSessionId, parentItemId, session)
            segmentEvent.setProperties(eventProperties)
            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent: SegmentEvent -> logAsync(segmentEvent) }
    }

    override fun trackInternalLinkClickAsync(
        parentSessionId: Long?,
        parentItemId: Long?,
        videoRoom: VideoRoom
    ): Completable {
        return Single.create { emitter: SingleEmitter<SegmentEvent> ->
            val segmentEvent: SegmentEvent =
                if (parentSessionId != null && parentSessionId != 0L) {
                    SegmentEvent(
                        getEventSessionClickKey("internal_link"),
                        "Internal Link Clicked"
                    )
                } else {
                    SegmentEvent(
                        getEventItemClickKey("internal_link"),
                        "Internal Link Clicked"
                    )
                }
            val eventProperties: MutableMap<String, Any?> =
                getInternalLinkClickVideoRoomProperties(parentSessionId, parentItemId, videoRoom)
            segmentEvent.setProperties(eventProperties)
            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent: SegmentEvent -> logAsync(segmentEvent) }
    }

    /**
     * onErrorComplete hides failures from reading myself and from identifyAsync. A profile view
     * never reports an error to the caller.
     */
    override fun trackProfileViewAsync(user: User?): Completable {
        // The signed-in user's own profile is skipped
        return Single.fromCallable {
            // When user is null the list is empty and the Completable completes without
            // identifying anyone. In that case the && stops before myself is read.
            listOfNotNull(if (user != null && user.id == myself.id) null else user)
        }
            .flatMapObservable { users -> Observable.fromIterable(users) }
            .flatMapCompletable { profileUser: User -> identifyAsync(profileUser) }
            .onErrorComplete()
    }

    override fun trackLanguageChangeAsync(): Completable {
        return Single.create { emitter: SingleEmitter<SegmentEvent> ->
            val segmentEvent = SegmentEvent(
                ActionKeyBuilder().addPart("app").addPart("language")
                    .addPart("change").build(), "App Language Changed"
            )
            segmentEvent.setProperties(insideEventProperties)
            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent: SegmentEvent -> logAsync(segmentEvent) }
    }

}
