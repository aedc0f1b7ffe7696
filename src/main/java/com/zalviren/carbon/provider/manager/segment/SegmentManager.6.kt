package com.zalviren.carbon.provider.manager.segment

import com.zalviren.carbon.model.chatkit.Conversation
import com.zalviren.carbon.model.entity.Event
import com.zalviren.carbon.model.entity.Item
import com.zalviren.carbon.model.entity.LiveStream
import com.zalviren.carbon.model.entity.Property
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener
import com.drarerex.frame.provider.manager.telemetry.Telemetry
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.realm.Realm

/**
 * Each trackXxxAsync builds one SegmentEvent (an action key plus a title and a property map) and
 * hands it to logAsync. The matching trackXxx method passes that Completable to executeTask and
 * returns its Disposable.
 */
class SegmentManager : CarbonTelemetryListener, Telemetry<SegmentEvent> {

    override fun trackConversationStartAsync(conversation: Conversation): Completable {
        // Single.create runs this block only on subscription, so the properties reflect state at
        // subscribe time. An exception thrown in the block reaches the emitter as an error and
        // nothing is logged.
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(
                    ActionKeyBuilder()
                            .addPart(SegmentKeys.ACTION_PART_CONVERSATION)
                            .addPart(SegmentKeys.ACTION_PART_START)
                            .build(),
                    SegmentKeys.ACTION_CONVERSATION_START_TITLE
            )
            segmentEvent.properties = getConversationProperties(conversation)
            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent ->
            return@flatMapCompletable logAsync(segmentEvent)
        }
    }

    override fun trackConversationUserAdd(conversation: Conversation, addedUserIds: Array<String>): Disposable {
        return executeTask(trackConversationUserAddAsync(conversation, addedUserIds))
    }

    override fun trackConversationUserAddAsync(conversation: Conversation, addedUserIds: Array<String>): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(
                    ActionKeyBuilder()
                            .addPart(SegmentKeys.ACTION_PART_CONVERSATION)
                            .addPart(SegmentKeys.ACTION_PART_USER)
                            .addPart(SegmentKeys.ACTION_PART_ADD)
                            .build(),
                    SegmentKeys.ACTION_CONVERSATION_USER_ADD_TITLE
            )
            // The added user ids go into the properties together with the conversation's own
            // fields; an empty array still produces the event.
            segmentEvent.properties = getConversationProperties(conversation, addedUserIds)
            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent ->
            return@flatMapCompletable logAsync(segmentEvent)
        }
    }

    override fun trackEventJoin(eventId: Long?): Disposable {
        return executeTask(trackEventJoinAsync(eventId))
    }

    override fun trackEventJoinAsync(eventId: Long?): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(
                    getEventActionKey(SegmentKeys.ACTION_PART_JOIN),
                    SegmentKeys.ACTION_EVENT_JOIN_TITLE
            )

            // A null id skips the lookup entirely, and getEventProperties then receives a null
            // event.
            val event = if (eventId != null) {
                EventHelper.getEvent(eventId)
            } else {
                null
            }

            val properties = getEventProperties(event)
            // Set after getEventProperties returns, so this type overrides any PROPERTY_TYPE the
            // helper put in the map.
            properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_EVENT
            // With no event, getSegmentGatheringType is called with null instead of being skipped,
            // so the key is always written.
            properties[SegmentKeys.PROPERTY_GATHERING_TYPE] =
                    getSegmentGatheringType(event?.gatheringType)

            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent ->
            return@flatMapCompletable logAsync(segmentEvent)
        }
    }

    override fun trackEventLeave(): Disposable {
        // Both leave methods call the default body from CarbonTelemetryListener; this class adds
        // no Segment-specific leave event.
        return super<CarbonTelemetryListener>.trackEventLeave()
    }

    override fun trackEventLeaveAsync(): Completable {
        return super<CarbonTelemetryListener>.trackEventLeaveAsync()
    }

    override fun trackEventRefresh(event: Event?): Disposable {
        return executeTask(trackEventRefreshAsync(event))
    }

    override fun trackEventRefreshAsync(event: Event?): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(
                    getEventActionKey(SegmentKeys.ACTION_PART_HARD_REFRESH),
                    SegmentKeys.ACTION_EVENT_REFRESH_TITLE
            )

            // Unlike join, refresh sends no gathering type. Only the event properties and the
            // event type are included.
            val properties = getEventProperties(event)
            properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_EVENT
            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent ->
            return@flatMapCompletable logAsync(segmentEvent)
        }
    }
    
    override fun trackEventUptime(eventId: Long): Disposable {
        return executeTask(trackEventUptimeAsync(eventId))
    }

    override fun trackEventUptimeAsync(eventId: Long): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(
                    getEventActionKey(SegmentKeys.ACTION_PART_UPTIME),
                    SegmentKeys.ACTION_EVENT_UPTIME_TITLE
            )

            // Uses the id-based overload of getEventProperties; join and refresh pass an Event
            // object instead.
            val properties = getEventProperties(eventId)
            properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_EVENT
            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { event ->
            return@flatMapCompletable logAsync(event)
        }
    }

    override fun trackExternalLinkClick(parentSessionId: Long?, parentItemId: Long?, property: Property): Disposable {
        return executeTask(trackExternalLinkClickAsync(parentSessionId, parentItemId, property))
    }

    override fun trackExternalLinkClickAsync(parentSessionId: Long?, parentItemId: Long?, property: Property): Completable {
        return Single.create<SegmentEvent> { emitter ->
            // Clicks inside a session are keyed as session clicks, otherwise as item clicks
            val segmentEvent =
                    if (parentSessionId != null
                            && parentSessionId != StaticFields.EMPTY_LONG
                    ) {
                        SegmentEvent(
                                getEventSessionClickKey(SegmentKeys.ACTION_PART_EXTERNAL_LINK),
                                SegmentKeys.ACTION_SESSION_EXTERNAL_LINK_CLICK_TITLE
                        )
                    } else {
                        SegmentEvent(
                                getEventItemClickKey(SegmentKeys.ACTION_PART_EXTERNAL_LINK),
                                SegmentKeys.ACTION_ITEM_EXTERNAL_LINK_CLICK_TITLE
                        )
                    }

            // Both parent ids are passed whichever branch chose the key, so an item click may
            // still carry a session id equal to EMPTY_LONG.
            val properties = getExternalLinkClickProperties(
                    parentSessionId,
                    parentItemId,
                    property
            )
            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent ->
            return@flatMapCompletable logAsync(segmentEvent)
        }
    }

    override fun trackInternalLinkClick(parentSessionId: Long?, parentItemId: Long?, item: Item): Disposable {
        return executeTask(trackInternalLinkClickAsync(parentSessionId, parentItemId, item))
    }

    override fun trackInternalLinkClickAsync(parentSessionId: Long?, parentItemId: Long?, item: Item): Completable {
        return Single.create<SegmentEvent> { emitter ->
            // Clicks inside a session are keyed as session clicks, otherwise as item clicks
            val segmentEvent =
                    if (parentSessionId != null
                            && parentSessionId != StaticFields.EMPTY_LONG
                    ) {
                        SegmentEvent(
                                getEventSessionClickKey(SegmentKeys.ACTION_PART_INTERNAL_LINK),
                                SegmentKeys.ACTION_SESSION_INTERNAL_LINK_CLICK_TITLE
                        )
                    } else {
                        SegmentEvent(
                                getEventItemClickKey(SegmentKeys.ACTION_PART_INTERNAL_LINK),
                                SegmentKeys.ACTION_ITEM_INTERNAL_LINK_CLICK_TITLE
                        )
                    }

            val properties = getInternalLinkClickItemProperties(
                    parentSessionId,
                    parentItemId,
                    item
            )
            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent ->
            return@flatMapCompletable logAsync(segmentEvent)
        }
    }

    override fun trackItemChatMessage(itemId: Long): Disposable {
        return executeTask(trackItemChatMessageAsync(itemId))
    }

    override fun trackItemChatMessageAsync(itemId: Long): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val item = ListItemHelper.getItem(itemId)
            val segmentEvent = SegmentEvent(
                    getChatMessageSendKey(SegmentKeys.ACTION_PART_ITEM),
                    SegmentKeys.ACTION_SESSION_CHAT_MESSAGE_TITLE
            )

            // Item view, click, content view, schedule meeting and chat all use the same
            // component-child properties and differ only in the action key and title.
            val properties =
                    getComponentChildClickProperties(item?.id, item?.componentId)
            // Type and name are written after the component properties, so they replace any values
            // with the same keys.
            properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_ITEM
            properties[SegmentKeys.PROPERTY_NAME] = item?.name
            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent ->
            return@flatMapCompletable logAsync(segmentEvent)
        }
    }

    override fun trackItemClick(item: Item): Disposable {
        return executeTask(trackItemClickAsync(item))
    }

    override fun trackItemClickAsync(item: Item): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(
                    getEventClickKey(SegmentKeys.ACTION_PART_ITEM),
                    SegmentKeys.ACTION_ITEM_CLICK_TITLE
            )

            val properties =
                    getComponentChildClickProperties(item.id, item.componentId)
            properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_ITEM
            properties[SegmentKeys.PROPERTY_NAME] = item.name

            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent ->
            return@flatMapCompletable logAsync(segmentEvent)
        }
    }

    override fun trackItemContentView(item: Item): Disposable {
        return executeTask(trackItemContentViewAsync(item))
    }

    override fun trackItemContentViewAsync(item: Item): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(
                    getEventContentViewKey(SegmentKeys.ACTION_PART_ITEM),
                    SegmentKeys.ACTION_ITEM_CONTENT_VIEW_TITLE
            )

            val properties =
                    getComponentChildClickProperties(item.id, item.componentId)
            properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_ITEM
            properties[SegmentKeys.PROPERTY_NAME] = item.name

            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent ->
            return@flatMapCompletable logAsync(segmentEvent)
        }
    }

    override fun trackItemScheduleMeetingClick(item: Item): Disposable {
        return executeTask(trackItemScheduleMeetingClickAsync(item))
    }

    override fun trackItemScheduleMeetingClickAsync(item: Item): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(
                    getEventItemClickKey(SegmentKeys.ACTION_PART_SCHEDULE_MEETING),
                    SegmentKeys.ACTION_ITEM_SCHEDULE_MEETING_CLICK_TITLE
            )

            val properties =
                    getComponentChildClickProperties(item.id, item.componentId)
            properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_ITEM
            properties[SegmentKeys.PROPERTY_NAME] = item.name
            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent ->
            return@flatMapCompletable logAsync(segmentEvent)
        }
    }

    override fun trackItemView(item: Item): Disposable {
        return executeTask(trackItemViewAsync(item))
    }

    override fun trackItemViewAsync(item: Item): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(
                    getEventViewKey(SegmentKeys.ACTION_PART_ITEM),
                    SegmentKeys.ACTION_ITEM_VIEW_TITLE
            )

            val properties =
                    getComponentChildClickProperties(item.id, item.componentId)
            properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_ITEM
            properties[SegmentKeys.PROPERTY_NAME] = item.name
            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent ->
            return@flatMapCompletable logAsync(segmentEvent)
        }
    }

    override fun trackLanguageChange(): Disposable {
        return executeTask(trackLanguageChangeAsync())
    }

    override fun trackLanguageChangeAsync(): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(
                    ActionKeyBuilder()
                            .addPart(SegmentKeys.ACTION_PART_APP)
                            .addPart(SegmentKeys.ACTION_PART_LANGUAGE)
                            .addPart(SegmentKeys.ACTION_PART_CHANGE)
                            .build(),
                    SegmentKeys.ACTION_LANGUAGE_CHANGE_TITLE
            )

            // A language change carries only the properties of the event the user is currently
            // inside, with no item or event argument.
            segmentEvent.properties = getInsideEventProperties()

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent ->
            return@flatMapCompletable logAsync(segmentEvent)
        }
    }

    override fun trackLiveStreamChatMessage(liveStreamId: Long): Disposable {
        return executeTask(trackLiveStreamChatMessageAsync(liveStreamId))
    }

    override fun trackLiveStreamChatMessageAsync(liveStreamId: Long): Completable {
        // The live stream is read from the default Realm inside use, so the instance is closed on
        // every path out of the block, including the early return@create.
        return Single.create<SegmentEvent> { emitter ->

            Realm.getDefaultInstance().use { realm ->
                RealmInteractorImpl
                        .getAndCopyFromRealmById(
                                realm,
                                LiveStream::class.java,
                                liveStreamId
                        )?.also { stepLiveStream ->

                            val segmentEvent = SegmentEvent(
                                    getChatMessageSendKey(SegmentKeys.ACTION_PART_LIVE_STREAM),
                                    SegmentKeys.ACTION_LIVE_STREAM_CHAT_MESSAGE_TITLE
                            )

                            val properties =
                                    getComponentChildClickProperties(
                                            stepLiveStream.id,
                                            stepLiveStream.componentId
                                    )
                            properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_LIVE_STREAM
                            // The name comes from the stream's component, not the stream itself,
                            // and is null when getComponent() returns null.
                            properties[SegmentKeys.PROPERTY_NAME] =
                                    stepLiveStream.getComponent()?.name
                            segmentEvent.properties = properties

                            emitter.onSuccess(segmentEvent)
                            // Leaves the create lambda right after emitting. This is a labeled
                            // return, so use still closes the Realm.
                            return@create
                        }
            }
        }.flatMapCompletable { segmentEvent ->
            return@flatMapCompletable logAsync(segmentEvent)
        }
    }

    override fun trackLiveStreamClick(liveStream: LiveStream): Disposable {
        return executeTask(trackLiveStreamClickAsync(liveStream))
    }

    override fun trackLiveStreamClickAsync(liveStream: LiveStream): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(
                    getEventClickKey(SegmentKeys.ACTION_PART_LIVE_STREAM),
                    SegmentKeys.ACTION_LIVE_STREAM_CLICK_TITLE
            )

            val properties = getComponentChildClickProperties(
                    liveStream.id,
                    liveStream.componentId
            )
            properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_LIVE_STREAM
            // This copies the component name already put in the map by
            // getComponentChildClickProperties. It must stay after that call; if the key is
            // absent, the name is null.
            properties[SegmentKeys.PROPERTY_NAME] =
                    properties[SegmentKeys.PROPERTY_COMPONENT_NAME]
            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent ->
            return@flatMapCompletable logAsync(segmentEvent)
        }
    }

    override fun trackLiveStreamView(liveStream: LiveStream): Disposable {
        return executeTask(trackLiveStreamViewAsync(liveStream))
    }
}
