package com.zalviren.carbon.provider.manager.segment

import com.zalviren.carbon.model.entity.Event
import com.zalviren.carbon.model.entity.LiveStream
import com.zalviren.carbon.model.entity.Map
import com.zalviren.carbon.model.entity.Post
import com.zalviren.carbon.model.entity.Session
import com.zalviren.carbon.model.entity.User
import com.zalviren.carbon.provider.helper.AttendeeHelper
import com.zalviren.carbon.provider.helper.ComponentHelper
import com.zalviren.carbon.provider.helper.SessionHelper
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener
import com.drarerex.frame.provider.helper.StaticFields
import com.drarerex.frame.provider.manager.telemetry.Telemetry
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable

// Builds the Segment tracking calls for live streams, login and logout, maps, posts,
// profiles, push notifications, QR shares and sessions.
class SegmentManager : CarbonTelemetryListener, Telemetry<SegmentEvent> {

    override fun trackLiveStreamViewAsync(liveStream: LiveStream): Completable {

        // Single.create runs its lambda only on subscribe, and an exception thrown inside it
        // reaches the Completable as onError.
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(
                getEventViewKey(SegmentKeys.ACTION_PART_LIVE_STREAM),
                SegmentKeys.ACTION_LIVE_STREAM_VIEW_TITLE
            )

            val properties = getComponentChildClickProperties(liveStream.id, liveStream.componentId)
            properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_LIVE_STREAM
            // This copies the component name from the map built just above, so it must stay after
            // getComponentChildClickProperties. If that key is absent, the name is null.
            properties[SegmentKeys.PROPERTY_NAME] = properties[SegmentKeys.PROPERTY_COMPONENT_NAME]
            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { liveStreamSegmentEvent ->
            liveStreamSegmentEvent.let(::logAsync)
        }
    }

    override fun trackLiveStreamWatching(liveStream: LiveStream): Disposable {

        // The non-async variants hand the Completable to executeTask and return the Disposable it
        // gives back, so callers can cancel a pending send.
        return trackLiveStreamWatchingAsync(liveStream).let(::executeTask)
    }

    override fun trackLiveStreamWatchingAsync(liveStream: LiveStream): Completable {

        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(
                getEventStreamWatchingKey(SegmentKeys.ACTION_PART_LIVE_STREAM),
                SegmentKeys.STREAM_WATCHING
            )

            val properties = getComponentChildClickProperties(liveStream.id, liveStream.componentId)
            properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_LIVE_STREAM
            // Unlike the live stream view event, the name is read from the component directly. It
            // falls back to an empty string, not null, when there is no component.
            properties[SegmentKeys.PROPERTY_NAME] = liveStream.getComponent()?.name ?: StaticFields.EMPTY_STR
            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { sessionChatSegmentEvent ->
            sessionChatSegmentEvent.let(::logAsync)
        }
    }

    override fun trackLogin(providerType: String): Completable {

        return Single.fromCallable {

            // getMyself() runs inside fromCallable, so any failure to resolve the current user
            // surfaces as onError and nothing is identified or logged.
            getMyself()
        }.flatMapCompletable { myself ->

            identifyAsync(myself)
        }.andThen (
            Single.create<SegmentEvent> { emitter ->

            val event = SegmentEvent(
                getUserActionKey(SegmentKeys.ACTION_PART_LOGIN),
                SegmentKeys.ACTION_LOGIN_TITLE
            )
            // The raw provider string is mapped through getSegmentLoginProviderType before
            // sending. Only that single property is attached, with no event or component
            // properties.
            event.properties = mutableMapOf<String, Any?>(
                Pair(SegmentKeys.PROPERTY_LOGIN_PROVIDER, getSegmentLoginProviderType(providerType))
            )

            emitter.onSuccess(event)
        }).flatMapCompletable { loginSegmentEvent ->
            loginSegmentEvent.let(::logAsync)
        }
    }

    override fun trackLogout(): Completable {

        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(
                getUserActionKey(SegmentKeys.ACTION_PART_LOGOUT),
                SegmentKeys.ACTION_LOGOUT_TITLE
            )
            // Logout carries only the inside-event properties, with no component or target id.
            segmentEvent.properties = getInsideEventProperties()

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { logoutSegmentEvent ->
            logoutSegmentEvent.let(::logAsync)
        }
    }

    override fun trackMapView(map: Map): Disposable {

        return trackMapViewAsync(map).let(::executeTask)
    }

    override fun trackMapViewAsync(map: Map): Completable {

        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(
                getEventViewKey(SegmentKeys.ACTION_PART_MAP),
                SegmentKeys.SCREEN_MAP_TITLE
            )

            val properties = getComponentChildClickProperties(map.id, map.componentId)
            properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_MAP
            // Maps use their own name, while posts and live stream views reuse the component name.
            properties[SegmentKeys.PROPERTY_NAME] = map.name
            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable {
            logAsync(it)
        }
    }

    override fun trackPostClick(post: Post): Disposable {

        return trackPostClickAsync(post).let(::executeTask)
    }

    override fun trackPostClickAsync(post: Post): Completable {

        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(
                getEventClickKey(SegmentKeys.ACTION_PART_POST),
                SegmentKeys.ACTION_POST_CLICK_TITLE
            )

            val properties = getComponentChildClickProperties(post.id, post.componentId)
            properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_POST
            // The post name is the component's name, not a post field. Click and view events share
            // this, so both report the same name for every post in a component.
            properties[SegmentKeys.PROPERTY_NAME] = properties[SegmentKeys.PROPERTY_COMPONENT_NAME]
            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable {
            logAsync(it)
        }
    }

    override fun trackPostView(post: Post): Disposable {

        return trackPostViewAsync(post).let(::executeTask)
    }

    override fun trackPostViewAsync(post: Post): Completable {

        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(
                getEventViewKey(SegmentKeys.ACTION_PART_POST),
                SegmentKeys.ACTION_POST_VIEW_TITLE
            )

            val properties = getComponentChildClickProperties(post.id, post.componentId)
            properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_POST
            properties[SegmentKeys.PROPERTY_NAME] = properties[SegmentKeys.PROPERTY_COMPONENT_NAME]
            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable {
            logAsync(it)
        }
    }

    override fun trackProfileView(user: User?): Disposable {

        return trackProfileViewAsync(user).let(::executeTask)
    }

    override fun trackProfileViewAsync(user: User?): Completable {

        // RxJava 2 does not allow a Single to emit null, so the maybe-null user is wrapped in a
        // one-element list. A null user, or one whose id matches the current user, travels through
        // as a null entry.
        return Single.fromCallable {
            // The own profile is not tracked
            listOf(if (user?.id == getMyself().id) null else user)
        }.flatMapCompletable {
            // A null entry ends the chain with a completed Completable and no Segment call.
            // Callers therefore see success whether or not anything was logged.
            val stepUser = it.firstOrNull()

            if (stepUser == null) {
                Completable.complete()
            } else {
                Single.create<SegmentEvent> { emitter ->
                    val segmentEvent = SegmentEvent(
                        ActionKeyBuilder()
                            .addPart(SegmentKeys.ACTION_PART_PROFILE)
                            .addPart(SegmentKeys.ACTION_PART_VIEW)
                            .build(),
                        SegmentKeys.ACTION_PROFILE_VIEW_TITLE
                    )

                    // Profile views carry the inside-event properties rather than component
                    // properties. The viewed user's id and name are then added to them.
                    val properties = getInsideEventProperties()
                    properties[SegmentKeys.PROPERTY_ID] = stepUser.id
                    properties[SegmentKeys.PROPERTY_NAME] = stepUser.fullName
                    properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_USER
                    segmentEvent.properties = properties

                    emitter.onSuccess(segmentEvent)
                }.flatMapCompletable { profileSegmentEvent ->
                    profileSegmentEvent.let(::logAsync)
                }
            }
        }
    }

    override fun trackPushNotificationClick(
        event: Event?,
        title: String?,
        body: String?,
        type: Int?
    ): Disposable {

        return trackPushNotificationClickAsync(event, title, body, type).let(::executeTask)
    }

    override fun trackPushNotificationClickAsync(
        event: Event?,
        title: String?,
        body: String?,
        type: Int?
    ): Completable {

        return Single.create<SegmentEvent> { emitter ->

            val segmentEvent = SegmentEvent(
                ActionKeyBuilder()
                    .addPart(SegmentKeys.ACTION_PART_PUSH_NOTIFICATION)
                    .addPart(SegmentKeys.ACTION_PART_CLICK)
                    .build(),
                SegmentKeys.ACTION_NOTIFICATION_CLICK_TITLE
            )

            // The event may be null. Title, body and type are stored even when null, so the keys
            // are always present.
            val properties = getEventProperties(event)
            properties[SegmentKeys.PROPERTY_NOTIFICATION_TITLE] = title
            properties[SegmentKeys.PROPERTY_NOTIFICATION_BODY] = body
            properties[SegmentKeys.PROPERTY_NOTIFICATION_TYPE] = type
            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable {
            logAsync(it)
        }
    }

    override fun trackQrShare(eventId: Long?, componentId: Long?): Disposable {

        return trackQrShareAsync(eventId, componentId).let(::executeTask)
    }

    override fun trackQrShareAsync(eventId: Long?, componentId: Long?): Completable {

        // The attendee lookup, including getMyself(), runs in fromCallable, so it happens only on
        // subscribe. Its result is wrapped in a list because RxJava 2 Singles cannot emit null.
        return Single.fromCallable {

            listOf(
                if (eventId != null) {
                    AttendeeHelper.getEventAttendee(eventId, getMyself().id)
                } else {
                    null
                }
            )
        }.flatMapCompletable {
            // With no eventId, or no attendee record for the current user in that event, nothing
            // is logged and the Completable just completes.
            val attendee = it.firstOrNull()

            if (attendee == null) {
                Completable.complete()
            } else {
                Single.create<SegmentEvent> { emitter ->
                    val component = if (componentId != null) {
                        ComponentHelper.getComponent(componentId)
                    } else {
                        null
                    }

                    val segmentEvent = SegmentEvent(
                        getQrActionKey(SegmentKeys.ACTION_PART_SHARE),
                        SegmentKeys.ACTION_QR_SHARE_TITLE
                    )

                    // Event properties come from the attendee's own event, not from the eventId
                    // argument. The id is the attendee id, not the user id.
                    val properties = getEventProperties(attendee.event)
                    properties[SegmentKeys.PROPERTY_ID] = attendee.id
                    properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_ATTENDEE
                    properties[SegmentKeys.PROPERTY_NAME] = attendee.getUser().fullName
                    properties[SegmentKeys.PROPERTY_COMPONENT_ID] = componentId
                    properties[SegmentKeys.PROPERTY_COMPONENT_NAME] = component?.name
                    properties[SegmentKeys.PROPERTY_FEATURE_TYPE_ID] = component?.featureTypeId
                    segmentEvent.properties = properties

                    emitter.onSuccess(segmentEvent)
                }.flatMapCompletable { qrSegmentEvent ->
                    qrSegmentEvent.let(::logAsync)
                }
            }
        }
    }

    override fun trackSessionChatMessage(sessionId: Long): Disposable {

        return trackSessionChatMessageAsync(sessionId).let(::executeTask)
    }

    override fun trackSessionChatMessageAsync(sessionId: Long): Completable {

        return Single.create<SegmentEvent> { emitter ->

            val session = SessionHelper.getSession(sessionId)
            val segmentEvent = SegmentEvent(
                getChatMessageSendKey(SegmentKeys.ACTION_PART_SESSION),
                SegmentKeys.ACTION_SESSION_CHAT_MESSAGE_TITLE
            )

            val properties = getComponentChildClickProperties(session?.id, session?.componentId)
            properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_SESSION
            properties[SegmentKeys.PROPERTY_NAME] = session?.name
            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable {
            logAsync(it)
        }
    }

    override fun trackSessionClick(session: Session): Disposable {

        return trackSessionClickAsync(session).let(::executeTask)
    }

    override fun trackSessionClickAsync(session: Session): Completable {

        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(
                getEventClickKey(SegmentKeys.ACTION_PART_SESSION),
                SegmentKeys.ACTION_SESSION_CLICK_TITLE
            )

            val properties = getComponentChildClickProperties(session.id, session.componentId)
            properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_SESSION
            properties[SegmentKeys.PROPERTY_NAME] = session.name
            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable {
            logAsync(it)
        }
    }

    override fun trackSessionStreamWatching(session: Session): Disposable {

        return trackSessionStreamWatchingAsync(session).let(::executeTask)
    }

    override fun trackSessionStreamWatchingAsync(session: Session): Completable {

        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(
                getEventStreamWatchingKey(SegmentKeys.ACTION_PART_SESSION),
                SegmentKeys.STREAM_WATCHING
            )

            val properties = getComponentChildClickProperties(session.id, session.componentId)
            properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_SESSION
            properties[SegmentKeys.PROPERTY_NAME] = session.name
            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { sessionStreamSegmentEvent ->
            sessionStreamSegmentEvent.let(::logAsync)
        }
    }

    override fun trackSessionView(session: Session): Disposable {

        return trackSessionViewAsync(session).let(::executeTask)
    }

    override fun trackSessionViewAsync(session: Session): Completable {

        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(
                getEventViewKey(SegmentKeys.ACTION_PART_SESSION),
                SegmentKeys.ACTION_SESSION_VIEW_TITLE
            )

            val properties = getComponentChildClickProperties(session.id, session.componentId)
            properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_SESSION
            properties[SegmentKeys.PROPERTY_NAME] = session.name
            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable {
            logAsync(it)
        }
    }

    override fun trackSessionWatchLiveClick(session: Session): Disposable {

        return trackSessionWatchLiveClickAsync(session).let(::executeTask)
    }

    override fun trackSessionWatchLiveClickAsync(session: Session): Completable {

        // The key is built by hand from four parts: event, session, watch live, click. So it does
        // not follow the two-part key helpers used by the other session events.
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(
                ActionKeyBuilder()
                    .addPart(SegmentKeys.ACTION_PART_EVENT)
                    .addPart(SegmentKeys.ACTION_PART_SESSION)
                    .addPart(SegmentKeys.ACTION_PART_WATCH_LIVE)
                    .addPart(SegmentKeys.ACTION_PART_CLICK)
                    .build(),
                SegmentKeys.ACTION_SESSION_WATCH_LIVE_CLICK_TITLE
            )

            val properties = getComponentChildClickProperties(session.id, session.componentId)
            properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_SESSION
            properties[SegmentKeys.PROPERTY_NAME] = session.name
            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable {
            logAsync(it)
        }
    }

    override fun trackSessionWatchOnDesktopClick(session: Session): Disposable {

        return trackSessionWatchOnDesktopClickAsync(session).let(::executeTask)
    }


}
