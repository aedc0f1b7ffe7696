package com.zalviren.carbon.provider.manager.segment

import com.zalviren.carbon.model.chatkit.Conversation
import com.zalviren.carbon.model.entity.Announcement
import com.zalviren.carbon.model.entity.Attendee
import com.zalviren.carbon.model.entity.Banner
import com.zalviren.carbon.model.entity.Event
import com.zalviren.carbon.model.entity.Item
import com.zalviren.carbon.provider.helper.AttendeeHelper
import com.zalviren.carbon.provider.helper.ComponentHelper
import com.zalviren.carbon.provider.helper.EventHelper
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener
import com.drarerex.frame.provider.helper.Logger
import com.drarerex.frame.provider.manager.telemetry.Telemetry
import com.drarerex.frame.provider.manager.telemetry.TelemetryEvent
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * Builds a SegmentEvent for each tracked action and sends it through logAsync. Each event is built
 * inside Single.create, so nothing is read until the returned Completable is subscribed, and an
 * exception while building becomes an error of that Completable.
 */
class SegmentManager
    : CarbonTelemetryListener, Telemetry<SegmentEvent> {

    override fun trackAnnouncementClickAsync(announcement: Announcement): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val event = SegmentEvent(getEventClickKey("announcement"), "Announcement Clicked")
            val properties = getComponentChildClickProperties(announcement.id, announcement.componentId)
            properties["type"] = "Announcement"
            properties["name"] = announcement.title
            event.properties = properties
            emitter.onSuccess(event)
        }
                .flatMapCompletable { logAsync(it as TelemetryEvent) }
    }

    override fun trackAnnouncementViewAsync(announcement: Announcement): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val event = SegmentEvent(getEventViewKey("announcement"), "Announcement Viewed")
            val properties = getComponentChildClickProperties(announcement.id, announcement.componentId)
            properties["type"] = "Announcement"
            properties["name"] = announcement.title
            event.properties = properties
            emitter.onSuccess(event)
        }
                .flatMapCompletable { logAsync(it as TelemetryEvent) }
    }

    override fun trackAppInstallAsync(): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val event = SegmentEvent(getAppActionKey("install"), "App Installed")
            emitter.onSuccess(event)
        }
                .flatMapCompletable { logAsync(it as TelemetryEvent) }
    }

    // All three arguments are optional. Null values are put into the properties map as they are.
    override fun trackAppRateAsync(eventId: Long?, isEnjoying: Boolean?, feedback: String?): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val event = SegmentEvent(getAppActionKey("rate"), "App Rated")
            val properties = mutableMapOf<String, Any?>()
            // The given id is used only when it is positive. A null, zero or negative id falls
            // back to the inside event's id, which may itself be null. For example, eventId 0 with
            // an inside event of id 42 sends event_id 42.
            properties["event_id"] = if (eventId != null && eventId > 0) eventId else EventHelper.getInsideEvent()?.id
            properties["is_enjoying"] = isEnjoying
            properties["feedback"] = feedback
            event.properties = properties
            emitter.onSuccess(event)
        }
                .flatMapCompletable { logAsync(it as TelemetryEvent) }
    }

    override fun trackAppReferAsync(): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val event = SegmentEvent(getAppActionKey("refer"), "App Referred")
            // The same inside event properties are sent with no extra fields.
            event.properties = insideEventProperties
            emitter.onSuccess(event)
        }
                .flatMapCompletable { logAsync(it as TelemetryEvent) }
    }

    override fun trackAttachmentClickAsync(
            parentSessionId: Long?,
            parentItemId: Long?,
            item: Item
    ): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val event = if (parentSessionId == null || parentSessionId == 0L) {
                SegmentEvent(getEventItemClickKey("attachment"), "Attachment Clicked")
            } else {
                SegmentEvent(getEventSessionClickKey("attachment"), "Attachment Clicked")
            }
            event.properties = getInternalLinkClickItemProperties(
                    parentSessionId,
                    parentItemId,
                    item
            )
            emitter.onSuccess(event)
        }
                .flatMapCompletable { logAsync(it as TelemetryEvent) }
    }

    override fun trackAttendeeClickAsync(attendeeId: Long, eventId: Long): Completable {
        // This lookup runs in order: the stored attendee, then one built from the mini attendee.
        // If the mini attendee, its component or the attendee component is missing, the result is
        // reset to null and the fetch below is tried.
        return Single.fromCallable {
            // Without a stored attendee, build one from the mini attendee and the event's attendee component
            var attendee = AttendeeHelper.getAttendee(attendeeId)
            if (attendee == null) {
                val miniAttendee = AttendeeHelper.getMiniAttendee(attendeeId)
                if (miniAttendee == null) {
                    attendee = null
                } else {
                    // This attendee is only kept if an attendee component is found. Otherwise it
                    // is discarded at one of the null resets below.
                    attendee = Attendee(attendeeId)
                    val component = ComponentHelper.getComponent(miniAttendee.componentId)
                    if (component == null) {
                        attendee = null
                    } else {
                        // A component with typeId 3 is used as is. Any other component is replaced
                        // by the attendee component of its event.
                        val attendeesComponent = if (component.typeId == 3) {
                            component
                        } else {
                            AttendeeHelper.getAttendeeComponentOfEvent(component.eventId)
                        }
                        if (attendeesComponent == null) {
                            attendee = null
                        } else {
                            attendee.componentId = attendeesComponent.id
                            attendee.user = miniAttendee.user
                        }
                    }
                }
            }
            // The result is wrapped in a list because an RxJava 2 Single cannot emit null. An
            // empty slot (a null first element) means no attendee could be built.
            listOf(attendee)
        }
                .flatMap { attendees ->
                    if (attendees.firstOrNull() == null) {
                        // Wait, then fetch the attendee; an id of -1 marks a failed fetch
                        Completable.timer(750, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                                .andThen(AttendeeHelper.getOrFetchAttendeeAsync(attendeeId, eventId))
                                .onErrorResumeNext { throwable ->
                                    Logger.error("Telemetry", "trackAttendeeClickAsync: getOrFetchAttendeeAsync: ", throwable)
                                    // A fetch error is turned into the -1 attendee so that the
                                    // chain keeps going. The following flatMap then falls back to
                                    // the original list, whose first element is null, so nothing
                                    // is logged.
                                    Single.just(Attendee(-1))
                                }
                                .flatMap { attendee ->
                                    if (attendee.id != -1L) Single.just<List<Attendee>>(listOf(attendee))
                                    else Single.just(attendees)
                                }
                    } else {
                        // A locally built attendee skips the delayed fetch entirely.
                        Single.just(attendees)
                    }
                }
                .flatMapCompletable { attendees ->
                    val attendee: Attendee? = attendees.firstOrNull()
                    // Nothing is logged when no attendee was found or when the attendee's user id
                    // equals myself.id.
                    if (attendee == null || attendee.user.id == myself.id) Completable.complete()
                    else {
                        Single.create<SegmentEvent> { emitter ->
                            val event = SegmentEvent(getEventClickKey("attendee"), "Attendee Clicked")
                            val properties = getComponentChildClickProperties(attendee.id, attendee.componentId)
                            properties["type"] = "Attendee"
                            properties["name"] = attendee.user.fullName
                            event.properties = properties
                            emitter.onSuccess(event)
                        }
                                .flatMapCompletable { logAsync(it as TelemetryEvent) }
                    }
                }
    }

    // A null banner still logs an event. Its id, name and eventId are then sent as null.
    override fun trackBannerClickAsync(banner: Banner?): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val event = SegmentEvent(getEventClickKey("banner"), "Banner Clicked")
            val properties = getEventProperties(banner?.eventId)
            properties["id"] = banner?.id
            properties["name"] = banner?.name
            properties["type"] = "Banner"
            event.properties = properties
            emitter.onSuccess(event)
        }
                .flatMapCompletable { logAsync(it as TelemetryEvent) }
    }

    override fun trackBannerViewAsync(banner: Banner?): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val event = SegmentEvent(getEventViewKey("banner"), "Banner Viewed")
            val properties = getEventProperties(banner?.eventId)
            properties["id"] = banner?.id
            properties["name"] = banner?.name
            properties["type"] = "Banner"
            event.properties = properties
            emitter.onSuccess(event)
        }
                .flatMapCompletable { logAsync(it as TelemetryEvent) }
    }

    // The key is built from the parts "conversation" and "start" in that order. Changing the order
    // or the part names changes the key that is sent.
    override fun trackConversationStartAsync(conversation: Conversation): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val event = SegmentEvent(
                    ActionKeyBuilder()
                            .addPart("conversation")
                            .addPart("start")
                            .build(),
                    "Conversation Started"
            )
            event.properties = getConversationProperties(conversation)
            emitter.onSuccess(event)
        }
                .flatMapCompletable { logAsync(it as TelemetryEvent) }
    }

    override fun trackConversationReportClickAsync(conversation: Conversation): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val event = SegmentEvent(
                    ActionKeyBuilder()
                            .addPart("conversation")
                            .addPart("report")
                            .addPart("click")
                            .build(),
                    "Conversation Reported"
            )
            event.properties = getConversationProperties(conversation)
            emitter.onSuccess(event)
        }
                .flatMapCompletable { logAsync(it as TelemetryEvent) }
    }

    override fun trackConversationDeleteAsync(conversation: Conversation): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val event = SegmentEvent(
                    ActionKeyBuilder()
                            .addPart("conversation")
                            .addPart("delete")
                            .build(),
                    "Conversation Deleted"
            )
            event.properties = getConversationProperties(conversation)
            emitter.onSuccess(event)
        }
                .flatMapCompletable { logAsync(it as TelemetryEvent) }
    }

    override fun trackConversationUserAddAsync(
            conversation: Conversation,
            addedUserIds: Array<String>
    ): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val event = SegmentEvent(
                    ActionKeyBuilder()
                            .addPart("conversation")
                            .addPart("user")
                            .addPart("add")
                            .build(),
                    "Conversation User Added"
            )
            // The added user ids are passed along with the conversation so they are included in
            // its properties.
            event.properties = getConversationProperties(conversation, addedUserIds)
            emitter.onSuccess(event)
        }
                .flatMapCompletable { logAsync(it as TelemetryEvent) }
    }

    override fun trackEventJoinAsync(eventId: Long?): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val event = SegmentEvent(getEventActionKey("join"), "Event Joined")
            // A null eventId leaves event1 null, so getEventProperties and getSegmentGatheringType
            // both receive null.
            val event1 = eventId?.run { EventHelper.getEvent(this) }
            val properties = getEventProperties(event1)
            properties["type"] = "Event"
            properties["gathering_type"] = getSegmentGatheringType(event1?.gatheringType)
            event.properties = properties
            emitter.onSuccess(event)
        }
                .flatMapCompletable { logAsync(it as TelemetryEvent) }
    }

    override fun trackEventLeaveAsync(event: Event?): Completable {
        // A null event falls back to the inside event. The list wrapper carries a possible null
        // past Single's non-null rule.
        return Single.fromCallable { listOf(event ?: EventHelper.getInsideEvent()) }
                .flatMapCompletable {
                    val event1: Event? = it.firstOrNull()
                    // With neither a passed nor an inside event, the Completable finishes without
                    // logging anything.
                    if (event1 == null) Completable.complete()
                    else
                        Single.create<SegmentEvent> { emitter ->
                            val event = SegmentEvent(getEventActionKey("leave"), "Event Left")
                            val properties = getEventProperties(event1)
                            properties["type"] = "Event"
                            event.properties = properties
                            emitter.onSuccess(event)
                        }
                                .flatMapCompletable { logAsync(it as TelemetryEvent) }
                }
    }

    // A null event is passed through to getEventProperties, and the event is still logged.
    override fun trackEventRefreshAsync(event: Event?): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val event1 = SegmentEvent(getEventActionKey("hard_refresh"), "Event Refreshed")
            val properties = getEventProperties(event)
            properties["type"] = "Event"
            event1.properties = properties
            emitter.onSuccess(event1)
        }
                .flatMapCompletable { logAsync(it as TelemetryEvent) }
    }

    // This uses the overload of getEventProperties that takes an event id, not an Event.
    override fun trackEventUptimeAsync(eventId: Long): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val event = SegmentEvent(getEventActionKey("uptime"), "Event Uptime")
            val properties = getEventProperties(eventId)
            properties["type"] = "Event"
            event.properties = properties
            emitter.onSuccess(event)
        }
                .flatMapCompletable { logAsync(it as TelemetryEvent) }
    }

}
