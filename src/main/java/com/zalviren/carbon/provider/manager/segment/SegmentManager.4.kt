package com.zalviren.carbon.provider.manager.segment

import com.zalviren.carbon.model.base.WhatsUpItem
import com.zalviren.carbon.model.entity.Event
import com.zalviren.carbon.model.entity.Session
import com.zalviren.carbon.model.entity.SocialAccount
import com.zalviren.carbon.model.entity.User
import com.zalviren.carbon.model.entity.WebItem
import com.zalviren.carbon.provider.helper.AttendeeHelper
import com.zalviren.carbon.provider.helper.ComponentHelper
import com.zalviren.carbon.provider.helper.SessionHelper
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener
import com.segment.analytics.Traits
import com.drarerex.frame.provider.helper.Logger
import com.drarerex.frame.provider.manager.telemetry.Telemetry
import io.intercom.android.sdk.Intercom
import io.reactivex.Completable
import io.reactivex.Single

/**
 * Sends analytics through Segment and opens Intercom. Each blocking track method hands its Async
 * twin to executeTask. Each Async method builds its event inside Single.create or fromCallable, so
 * properties and lookups are read when the Completable is subscribed, not when it is created.
 */
class SegmentManager : Telemetry<SegmentEvent>, CarbonTelemetryListener {

    companion object {
        private const val TAG = "Telemetry"
    }

    /**
     * Intercom
     */

    override fun displayMessenger() {
        // Any exception from Intercom is logged and swallowed, so opening the messenger never
        // fails the caller.
        try {
            Intercom.client().displayMessenger()
        } catch (e: Exception) {
            Logger.error(TAG, "Intercom.client().displayMessenger() failed", e)
        }
    }

    /**
     * init global generics attributes
     */

    override fun addGlobalAttributes(attributes: Map<String, Any>) {
        // putAll merges into the shared analytics context. A key that already exists takes the new
        // value.
        getAnalytics().analyticsContext.putAll(attributes)
    }

    override fun addUserAttributes(attributes: Map<String, Any>) {
        // Only the given attributes are passed. The traits are built fresh on each call.
        Traits().run {
            putAll(attributes)

            getAnalytics().identify(this)
        }
    }


    // identify

    override fun identify(user: User) = executeTask(identifyAsync(user))

    override fun identifyAsync(user: User): Completable {
        Logger.debug(TAG, "identify() called with user:$user")

        return getUserTraits(user)
            .flatMapCompletable {

                // Runs only after the traits load. A traits error fails the returned Completable,
                // and identify is never called.
                getAnalytics().identify(user.id.toString(), it, null)

                Completable.complete()
            }
    }

    override fun identifyAnonymousUser() = executeTask(identifyAnonymousUserAsync())

    override fun identifyAnonymousUserAsync(): Completable {
        return getAnonymousTraits()
            .flatMapCompletable {

                // A null user id identifies with traits alone, without attaching a user id.
                getAnalytics().identify(null, it, null)

                Completable.complete()
            }
    }

    /**
     * reset clears the stored identity, so later events are no longer tied to the previous user.
     */
    override fun unIdentify() = executeTask(Completable.fromCallable { getAnalytics().reset() })

    // track

    override fun trackAsync(event: SegmentEvent) = Completable.fromAction { getAnalytics().track(event.key, event.properties) }

    // users

    override fun trackSignup(providerType: String) = executeTask(trackSignupAsync(providerType))

    override fun trackSignupAsync(providerType: String): Completable {
        // myself is read at subscription, after sign-up has set it. Identify must finish before
        // the event is logged so "Signed Up" is attributed to the new user. If identify fails, the
        // event is never sent.
        return Single.fromCallable { myself }
            .flatMapCompletable { myself -> identifyAsync(myself) }
            .andThen(Single.create<SegmentEvent> {
                it.onSuccess(SegmentEvent(getUserActionKey("sign_up"), "Signed Up").apply { properties = mapOf("provider" to getSegmentLoginProviderType(providerType)) })
            }.flatMapCompletable { logAsync(it) })
    }

    /**
     * The delete event is logged before the reset so it is still tied to the user. This returns a
     * cold Completable, so nothing happens until the caller subscribes.
     */
    override fun trackUserDelete(): Completable {
        return Single.create<SegmentEvent> {
            it.onSuccess(SegmentEvent(getUserActionKey("delete"), "Account Deleted").apply { properties = getInsideEventProperties() })
        }.flatMapCompletable { logAsync(it) }
            .andUnIdentify()
    }

    override fun trackChangeImage() = executeTask(trackChangeImageAsync())

    override fun trackChangeImageAsync(): Completable {
        return Single.create<SegmentEvent> {
            it.onSuccess(SegmentEvent(getUserActionKey("change_image"), "Profile Image Changed"))
        }.flatMapCompletable { logAsync(it) }
    }

    override fun trackChangePassword() = executeTask(trackChangePasswordAsync())

    override fun trackChangePasswordAsync(): Completable {
        return Single.create<SegmentEvent> {
            it.onSuccess(SegmentEvent(getUserActionKey("change_password"), "Password Changed"))
        }.flatMapCompletable { logAsync(it) }
    }

   override fun trackProfileView(user: User) = executeTask(trackProfileViewAsync(user))

    override fun trackProfileViewAsync(user: User): Completable {
        return listOf(user).observable().toList()
            .flatMapCompletable { users ->
                val userCompletable = users.firstOrNull() ?: return@flatMapCompletable Completable.complete()

                Single.create<SegmentEvent> {
                    it.onSuccess(SegmentEvent(ActionKeyBuilder().addPart("profile").addPart("view").build(), "Profile Viewed")
                        .apply {
                            // put replaces any same-named key already in the base property map.
                            properties = getInsideEventProperties().apply {
                                put("id", userCompletable.id)
                                put("name", userCompletable.fullName)
                                put("type", "User")
                            }
                        })
                }.flatMapCompletable { logAsync(it) }
            }
    }

    // social accounts

    override fun trackSocialAccountClick(socialAccount: SocialAccount) = executeTask(trackSocialAccountClickAsync(socialAccount))

    override fun trackSocialAccountClickAsync(socialAccount: SocialAccount): Completable {
        val key = "social_account"

        return Single.create<SegmentEvent> {
            it.onSuccess(SegmentEvent(getEventClickKey(key), "Social Account Clicked").apply {
                properties = getComponentChildClickProperties(socialAccount.id, socialAccount.componentId).apply {
                    put("type", "SocialAccount")
                    // name carries the type id as text, not a display name.
                    put("name", socialAccount.typeId.toString())
                }
            })
        }.flatMapCompletable { logAsync(it) }
    }

    // whats up items

    override fun trackWhatsUpClick(whatsUpItem: WhatsUpItem) = executeTask(trackWhatsUpClickAsync(whatsUpItem))

    override fun trackWhatsUpClickAsync(whatsUpItem: WhatsUpItem): Completable {
        val key = "whats_up"

        return Single.create<SegmentEvent> {
            it.onSuccess(SegmentEvent(getEventClickKey(key), "Whats Up Clicked").apply {
                properties = getWhatsUpClickProperties(whatsUpItem)
            })
        }.flatMapCompletable { logAsync(it) }
    }

    // web items

    override fun trackWebItemView(item: WebItem) = executeTask(trackWebItemViewAsync(item))

    override fun trackWebItemViewAsync(item: WebItem): Completable {
        val key = "web_item"

        return Single.create<SegmentEvent> {
            it.onSuccess(SegmentEvent(getEventViewKey(key), "Web Item Viewed").apply {
                properties = getComponentChildClickProperties(item.id, item.componentId).apply {
                    put("type", "WebItem")
                    // name repeats component_name from the base map, or is null if that key is
                    // absent.
                    put("name", get("component_name"))
                }
            })
        }.flatMapCompletable { logAsync(it) }
    }

    // sessions

    override fun trackSessionClick(session: Session) = executeTask(trackSessionClickAsync(session))

    override fun trackSessionClickAsync(session: Session): Completable {
        val key = "session"

        return Single.create<SegmentEvent> {
            it.onSuccess(SegmentEvent(getEventClickKey(key), "Session Clicked").apply {
                properties = getComponentChildClickProperties(session.id, session.componentId).apply {
                    put("type", "Session")
                    put("name", session.name)
                }
            })
        }.flatMapCompletable { logAsync(it) }
    }

    override fun trackSessionView(session: Session) = executeTask(trackSessionViewAsync(session))

    override fun trackSessionViewAsync(session: Session): Completable {
        val key = "session"

        return Single.create<SegmentEvent> {
            it.onSuccess(SegmentEvent(getEventViewKey(key), "Session Viewed").apply {
                properties = getComponentChildClickProperties(session.id, session.componentId).apply {
                    put("type", "Session")
                    put("name", session.name)
                }
            })
        }.flatMapCompletable { logAsync(it) }
    }

    override fun trackSessionStreamWatching(session: Session) = executeTask(trackSessionStreamWatchingAsync(session))

    override fun trackSessionStreamWatchingAsync(session: Session): Completable {
        val key = "session"

        return Single.create<SegmentEvent> {
            it.onSuccess(SegmentEvent(getEventStreamWatchingKey(key), "Stream Watching").apply {
                properties = getComponentChildClickProperties(session.id, session.componentId).apply {
                    put("type", "Session")
                    put("name", session.name)
                }
            })
        }.flatMapCompletable { logAsync(it) }
    }

    override fun trackSessionWatchLiveClickAsync(session: Session): Completable {
        return Single.create<SegmentEvent> {
            // The key parts are listed explicitly here instead of going through getEventClickKey,
            // and the order of the parts defines the key.
            it.onSuccess(SegmentEvent(ActionKeyBuilder().addPart("event").addPart("session").addPart("watch_live").addPart("click").build(), "Live Stream Joined").apply {
                properties = getComponentChildClickProperties(session.id, session.componentId).apply {
                    put("type", "Session")
                    put("name", session.name)
                }
            })
        }.flatMapCompletable { logAsync(it) }
    }

    override fun trackSessionWatchReplayClickAsync(session: Session): Completable {
        return Single.create<SegmentEvent> {
            it.onSuccess(SegmentEvent(ActionKeyBuilder().addPart("event").addPart("session").addPart("watch_replay").addPart("click").build(), "Video Replay Watched").apply {
                properties = getComponentChildClickProperties(session.id, session.componentId).apply {
                    put("type", "Session")
                    put("name", session.name)
                }
            })
        }.flatMapCompletable { logAsync(it) }
    }

    override fun trackSessionWatchOnDesktopClickAsync(session: Session): Completable {
        return Single.create<SegmentEvent> {
            it.onSuccess(SegmentEvent(ActionKeyBuilder().addPart("event").addPart("session").addPart("watch_on_desktop").addPart("click").build(), "Watch on Desktop Clicked").apply {
                properties = getComponentChildClickProperties(session.id, session.componentId).apply {
                    put("type", "Session")
                    put("name", session.name)
                }
            })
        }.flatMapCompletable { logAsync(it) }
    }

    override fun trackSessionChatMessage(sessionId: Long) = executeTask(trackSessionChatMessageAsync(sessionId))

    override fun trackSessionChatMessageAsync(sessionId: Long): Completable {
        val key = "session"

        return Single.create<SegmentEvent> { emitter ->
            val session = SessionHelper.getSession(sessionId)
            emitter.onSuccess(SegmentEvent(getChatMessageSendKey(key), "Message Sent").apply {
                // Safe calls keep a missing session from throwing, so the map receives nulls
                // instead.
                properties = getComponentChildClickProperties(session?.id, session?.componentId).apply {
                    put("type", "Session")
                    put("name", session?.name)
                }
            })
        }.flatMapCompletable { logAsync(it) }
    }

    // video room

    override fun trackVideoRoomChatMessage(videoRoomId: Long, featureId: Long, videoRoomName: String) = executeTask(trackVideoRoomChatMessageAsync(videoRoomId, featureId, videoRoomName))

    override fun trackVideoRoomChatMessageAsync(videoRoomId: Long, featureId: Long, videoRoomName: String): Completable {
        val key = "video_room"

        return Single.create<SegmentEvent> {
            it.onSuccess(SegmentEvent(getChatMessageSendKey(key), "Message Sent").apply {
                // featureId is passed where the other call sites pass a component id.
                properties = getComponentChildClickProperties(videoRoomId, featureId).apply {
                    put("type", "VideoRoom")
                    put("name", videoRoomName)
                }
            })
        }.flatMapCompletable { logAsync(it) }
    }

    // qr

    override fun trackQrShare(eventId: Long?, componentId: Long?) = executeTask(trackQrShareAsync(eventId, componentId))

    override fun trackQrShareAsync(eventId: Long?, componentId: Long?): Completable {
        val key = "share"

        return Single.fromCallable {
            // listOfNotNull turns a missing eventId, or a missing attendee, into an empty list.
            // The flatMap below then completes without logging anything.
            listOfNotNull(if (eventId != null) AttendeeHelper.getEventAttendee(eventId, myself.id) else null)
        }.flatMapCompletable { attendees ->
            val attendee = attendees.firstOrNull() ?: return@flatMapCompletable Completable.complete()

            Single.create<SegmentEvent> {
                // componentId is still sent when the lookup finds nothing. Only component_name and
                // feature_type_id fall back to null.
                val component = if (componentId != null) ComponentHelper.getComponent(componentId) else null

                it.onSuccess(SegmentEvent(getQrActionKey(key), "QR Shared").apply {
                    properties = getEventProperties(attendee.event).apply {
                        put("id", attendee.id)
                        put("type", "Attendee")
                        put("name",attendee.user.fullName)
                        put("component_id", componentId)
                        put("component_name", component?.name)
                        put("feature_type_id", component?.featureTypeId)
                    }
                })
            }.flatMapCompletable { logAsync(it) }
        }
    }

    // push notifications

    override fun trackPushNotificationClick(event: Event?, title: String?, body: String?, type: Int?) = executeTask(trackPushNotificationClickAsync(event, title, body, type))

    override fun trackPushNotificationClickAsync(event: Event?, title: String?, body: String?, type: Int?): Completable {
        return Single.create<SegmentEvent> { emitter ->
            emitter.onSuccess(SegmentEvent(ActionKeyBuilder().addPart("push_notification").addPart("click").build(), "Push Notification Clicked").apply {
                // event may be null. Notification fields are added to whatever base map
                // getEventProperties returns.
                properties = getEventProperties(event).apply {
                    put("notification_title", title)
                    put("notification_body", body)
                    put("notification_type", type)
                }
            })
        }.flatMapCompletable { logAsync(it) }
    }


    // telemetry listeners

    override fun trackChooseSize(emailSubscribe: Boolean, sizeChartId: Long?, modelId: Long?, typeId: Long?, bust: Float?, waist: Float?, hips: Float?, heightFt: Int?, heightIn: Int?, size: String?) {
    }
}
