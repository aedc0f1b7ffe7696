package com.zalviren.carbon.provider.manager.segment

import com.zalviren.carbon.R
import com.zalviren.carbon.core.CarbonApp
import com.zalviren.carbon.model.chatkit.Conversation
import com.zalviren.carbon.model.entity.Announcement
import com.zalviren.carbon.model.entity.Attendee
import com.zalviren.carbon.model.entity.Banner
import com.zalviren.carbon.model.entity.Item
import com.zalviren.carbon.model.entity.User
import com.zalviren.carbon.model.types.ComponentType
import com.zalviren.carbon.provider.helper.AttendeeHelper
import com.zalviren.carbon.provider.helper.ComponentHelper
import com.zalviren.carbon.provider.helper.EventHelper
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener
import com.segment.analytics.Analytics
import com.segment.analytics.android.integrations.amplitude.AmplitudeIntegration
import com.segment.analytics.android.integrations.intercom.IntercomIntegration
import com.drarerex.frame.provider.StaticFields
import com.drarerex.frame.provider.helper.Logger
import com.drarerex.frame.provider.helper.ResourceHelper
import com.drarerex.frame.provider.manager.telemetry.Telemetry
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import retrofit2.Response

/**
 * Each track method comes in two forms: the Async one builds and logs the event as a Completable,
 * and the other hands that Completable to executeTask and returns its Disposable.
 */
class SegmentManager : CarbonTelemetryListener, Telemetry<SegmentEvent> {

    override fun initialize() {
        val builder = Analytics.Builder(CarbonApp.getInstance(),
                                        ResourceHelper.getString(R.string.analytics_write_key))
                .trackApplicationLifecycleEvents()
                .use(IntercomIntegration.FACTORY)
                .use(AmplitudeIntegration.FACTORY)

        // Send events right away while developing
        if (ResourceHelper.getBoolean(R.bool.is_developing)) {
            // With a 1-second interval and a queue size of 1, every event is flushed as soon as it
            // is queued. This trades batching for seeing events immediately.
            builder.flushInterval(1L, TimeUnit.SECONDS)
            builder.flushQueueSize(1)
        }

        // Analytics accepts its singleton only once, so initialize must run a single time, before
        // any event is logged.
        Analytics.setSingletonInstance(builder.build())
    }

    override fun logBackendError(response: Response<Any>) {
        val event = SegmentEvent(getErrorActionKey("backend"), "Backend Error")

        val properties = mutableMapOf<String, Any?>()
        // The HTTP status code is sent as a string, for example "404", not as a number.
        properties["error_code"] = response.code().toString()
        properties["error_message"] = response.message()
        // Backend errors are tagged "1". Frontend errors set no error_type.
        properties["error_type"] = "1"
        event.properties = properties

        log(event)
    }

    override fun logFrontendError(message: String) {
        val event = SegmentEvent(getErrorActionKey("frontend"), "Frontend Error")

        val properties = mutableMapOf<String, Any?>()
        // The message goes out as-is under "reason", with no length limit applied here.
        properties["reason"] = message
        event.properties = properties

        log(event)
    }

    override fun trackAddContact(user: User): Disposable {
        return executeTask(trackAddContactAsync(user))
    }

    override fun trackAddContactAsync(user: User): Completable {
        // The event is built inside Single.create, so nothing runs until subscription. An
        // exception while reading the user becomes an error of the Completable rather than being
        // thrown to the caller.
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(ActionKeyBuilder()
                                                    .addPart(SegmentKeys.ACTION_PART_CONNECTION)
                                                    .addPart(SegmentKeys.ACTION_PART_CONTACT)
                                                    .addPart(SegmentKeys.ACTION_PART_ADD)
                                                    .build(),
                                            SegmentKeys.ACTION_CONTACT_ADD_TITLE)

            // The properties start from the current inside event's properties, and the contact's
            // name, type and id are added on top. Keys set here overwrite any with the same name.
            val properties = getInsideEventProperties()
            properties[SegmentKeys.PROPERTY_NAME] = user.fullName
            properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_USER
            properties[SegmentKeys.PROPERTY_ID] = user.id
            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable {
            logAsync(it)
        }
    }

    override fun trackAnnouncementClick(announcement: Announcement): Disposable {
        return executeTask(trackAnnouncementClickAsync(announcement))
    }

    override fun trackAnnouncementClickAsync(announcement: Announcement): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(getEventClickKey(SegmentKeys.ACTION_PART_ANNOUNCEMENT),
                                            SegmentKeys.ACTION_ANNOUNCEMENT_CLICK_TITLE)

            // Views reuse the click property set, so a view and a click on the same announcement
            // carry the same id and component fields.
            val properties = getComponentChildClickProperties(announcement.id, announcement.componentId)
            properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_ANNOUNCEMENT
            properties[SegmentKeys.PROPERTY_NAME] = announcement.title
            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable {
            logAsync(it)
        }
    }

    override fun trackAnnouncementView(announcement: Announcement): Disposable {
        return executeTask(trackAnnouncementViewAsync(announcement))
    }

    override fun trackAnnouncementViewAsync(announcement: Announcement): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(getEventViewKey(SegmentKeys.ACTION_PART_ANNOUNCEMENT),
                                            SegmentKeys.ACTION_ANNOUNCEMENT_VIEW_TITLE)

            val properties = getComponentChildClickProperties(announcement.id, announcement.componentId)
            properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_ANNOUNCEMENT
            properties[SegmentKeys.PROPERTY_NAME] = announcement.title
            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable {
            logAsync(it)
        }
    }

    override fun trackAppInstall(): Disposable {
        return executeTask(trackAppInstallAsync())
    }

    override fun trackAppInstallAsync(): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(getAppActionKey(SegmentKeys.ACTION_PART_INSTALL),
                                            SegmentKeys.ACTION_APP_INSTALL_TITLE)

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable {
            logAsync(it)
        }
    }

    override fun trackAppRate(eventId: Long?, response: Boolean?, feedback: String?): Disposable {
        return executeTask(trackAppRateAsync(eventId, response, feedback))
    }

    override fun trackAppRateAsync(eventId: Long?, response: Boolean?, feedback: String?): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(getAppActionKey(SegmentKeys.ACTION_PART_RATE),
                                            SegmentKeys.ACTION_APP_RATE_TITLE)

            // This starts from an empty map, not the inside event properties, so only the keys set
            // below are sent.
            val properties = mutableMapOf<String, Any?>()

            // Fall back to the current event when no valid id is given
            if (eventId == null || eventId <= StaticFields.EMPTY_LONG) {
                properties[SegmentKeys.PROPERTY_EVENT_ID] = EventHelper.getInsideEvent()?.id
            } else {
                properties[SegmentKeys.PROPERTY_EVENT_ID] = eventId
            }

            // A null response or feedback is sent as null rather than omitted.
            properties[SegmentKeys.PROPERTY_IS_ENJOYING] = response
            properties[SegmentKeys.PROPERTY_FEEDBACK] = feedback

            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable {
            logAsync(it)
        }
    }

    override fun trackAppRefer(): Disposable {
        return executeTask(trackAppReferAsync())
    }

    override fun trackAppReferAsync(): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(getAppActionKey(SegmentKeys.ACTION_PART_REFER),
                                            SegmentKeys.ACTION_APP_REFER_TITLE)

            // The refer event carries only the inside event properties, with no extra keys.
            segmentEvent.properties = getInsideEventProperties()

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable {
            logAsync(it)
        }
    }

    override fun trackAttachmentClick(parentSessionId: Long?, parentItemId: Long?, item: Item): Disposable {
        return executeTask(trackAttachmentClickAsync(parentSessionId, parentItemId, item))
    }

    override fun trackAttachmentClickAsync(parentSessionId: Long?, parentItemId: Long?, item: Item): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = if (parentSessionId != null && parentSessionId != StaticFields.EMPTY_LONG) {
                SegmentEvent(getEventSessionClickKey(SegmentKeys.ACTION_PART_ATTACHMENT),
                             SegmentKeys.ACTION_SESSION_ATTACHMENT_CLICK_TITLE)
            } else {
                SegmentEvent(getEventItemClickKey(SegmentKeys.ACTION_PART_ATTACHMENT),
                             SegmentKeys.ACTION_ITEM_ATTACHMENT_CLICK_TITLE)
            }

            // The properties are built from both parent ids whichever key was chosen above.
            segmentEvent.properties = getInternalLinkClickItemProperties(parentSessionId, parentItemId, item)

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable {
            logAsync(it)
        }
    }

    override fun trackAttendeeClick(eventId: Long, attendeeId: Long): Disposable {
        return executeTask(trackAttendeeClickAsync(eventId, attendeeId))
    }

    override fun trackAttendeeClickAsync(eventId: Long, attendeeId: Long): Completable {
        return Single.fromCallable {
            // Lookup order is the stored full attendee first, then a mini attendee turned into an
            // Attendee. If the mini attendee's component can't be resolved to an attendees
            // component, the result is null.
            val attendee: Attendee? = AttendeeHelper.getAttendee(attendeeId)
                    ?: AttendeeHelper.getMiniAttendee(attendeeId)?.let { safeMiniAttendee ->
                        // Build an attendee from the mini attendee with the fields the event needs
                        val stepAttendee = Attendee(attendeeId)

                        ComponentHelper.getComponent(safeMiniAttendee.componentId)
                                ?.let componentLet@{ safeComponent ->
                                    if (safeComponent.typeId == ComponentType.ATTENDEES) {
                                        // The mini attendee's own component is used only when it
                                        // is already an attendees component. Otherwise the
                                        // attendees component of that component's event is used.
                                        return@componentLet safeComponent
                                    }

                                    return@componentLet AttendeeHelper.getAttendeeComponentOfEvent(safeComponent.eventId)
                                }
                                ?.also { safeEventComponent ->
                                    stepAttendee.componentId = safeEventComponent.id
                                    // Only the component id and user are copied. Other fields of
                                    // the built attendee keep the values given by the
                                    // Attendee(attendeeId) constructor.
                                    stepAttendee.setUser(safeMiniAttendee.getUser())

                                    // This returns from the outer let, not from also, so a
                                    // resolved component yields the built attendee. Falling past
                                    // it yields null.
                                    return@let stepAttendee
                                }

                        return@let null
                    }

            // The possibly null attendee is wrapped in a list because a Single can't emit null. An
            // empty first slot means "not found".
            return@fromCallable listOf(attendee)
        }.flatMap { attendees ->
            // Fetch the attendee when it isn't stored yet
            attendees.firstOrNull()
                    ?: return@flatMap Completable.timer(StaticFields.LARGE_DELAY,
                                                        TimeUnit.MILLISECONDS,
                                                        AndroidSchedulers.mainThread())
                            .andThen(AttendeeHelper.getOrFetchAttendeeAsync(eventId, attendeeId))
                            .onErrorResumeNext { throwable ->
                                Logger.error(TAG, "trackAttendeeClickAsync: getOrFetchAttendeeAsync: ", throwable)
                                // Placeholder attendee marking a failed fetch
                                return@onErrorResumeNext Single.just(Attendee(StaticFields.INVALID_LONG))
                            }
                            .flatMap flatMapStepAttendee@{ stepAttendee ->
                                return@flatMapStepAttendee if (stepAttendee.id != StaticFields.INVALID_LONG) {
                                    // The fetch is attempted only when nothing was found locally.
                                    // It waits LARGE_DELAY on the main thread first. A failed
                                    // fetch is turned into an INVALID_LONG placeholder, so errors
                                    // never reach the caller.
                                    Single.just(listOf(stepAttendee))
                                } else {
                                    // The placeholder falls back to the original list, whose only
                                    // entry is null. The click is then skipped instead of logged.
                                    Single.just(attendees)
                                }
                            }

            // A locally found attendee passes through unchanged, with no delay or fetch.
            return@flatMap Single.just(attendees)
        }.flatMapCompletable { attendees ->
            val attendee = attendees.firstOrNull()

            // Clicks on nobody or on the current user aren't tracked
            return@flatMapCompletable if (attendee == null || attendee.getUser().id == getMyself().id) {
                Completable.complete()
            } else {
                Single.create<SegmentEvent> { emitter ->
                    val segmentEvent = SegmentEvent(getEventClickKey(SegmentKeys.ACTION_PART_ATTENDEE),
                                                    SegmentKeys.ACTION_ATTENDEE_CLICK_TITLE)

                    val properties = getComponentChildClickProperties(attendee.id, attendee.componentId)
                    properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_ATTENDEE
                    properties[SegmentKeys.PROPERTY_NAME] = attendee.getUser().fullName

                    segmentEvent.properties = properties

                    emitter.onSuccess(segmentEvent)
                }.flatMapCompletable {
                    logAsync(it)
                }
            }
        }
    }

    override fun trackBannerClick(banner: Banner?): Disposable {
        return executeTask(trackBannerClickAsync(banner))
    }

    override fun trackBannerClickAsync(banner: Banner?): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(getEventClickKey(SegmentKeys.ACTION_PART_BANNER),
                                            SegmentKeys.ACTION_BANNER_CLICK_TITLE)

            // A null banner is still logged. Its event id, id and name are sent as null, and only
            // the type is set.
            val properties = getEventProperties(banner?.eventId)
            properties[SegmentKeys.PROPERTY_ID] = banner?.id
            properties[SegmentKeys.PROPERTY_NAME] = banner?.name
            properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_BANNER
            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable {
            logAsync(it)
        }
    }

    override fun trackBannerView(banner: Banner?): Disposable {
        return executeTask(trackBannerViewAsync(banner))
    }

    override fun trackBannerViewAsync(banner: Banner?): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(getEventViewKey(SegmentKeys.ACTION_PART_BANNER),
                                            SegmentKeys.ACTION_BANNER_VIEW_TITLE)

            val properties = getEventProperties(banner?.eventId)
            properties[SegmentKeys.PROPERTY_ID] = banner?.id
            properties[SegmentKeys.PROPERTY_NAME] = banner?.name
            properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_BANNER
            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable {
            logAsync(it)
        }
    }

    override fun trackComponentClick(componentId: Long): Disposable {
        return executeTask(trackComponentClickAsync(componentId))
    }

    override fun trackComponentClickAsync(componentId: Long): Completable {
        // The component is loaded asynchronously and passed on as a Single. Nothing is fetched
        // until the returned Completable is subscribed.
        return ComponentHelper.getComponentAsync(componentId).let { innerTrackComponentClick(it) }
    }

    override fun trackConversationDelete(conversation: Conversation): Disposable {
        return executeTask(trackConversationDeleteAsync(conversation))
    }

    override fun trackConversationDeleteAsync(conversation: Conversation): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(ActionKeyBuilder()
                                                    .addPart(SegmentKeys.ACTION_PART_CONVERSATION)
                                                    .addPart(SegmentKeys.ACTION_PART_DELETE)
                                                    .build(),
                                            SegmentKeys.ACTION_CONVERSATION_DELETE_TITLE)
            // Delete and report-click share one property set and differ only in the action key and
            // title.
            segmentEvent.properties = getConversationProperties(conversation)
            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable {
            logAsync(it)
        }
    }

    override fun trackConversationReportClick(conversation: Conversation): Disposable {
        return executeTask(trackConversationReportClickAsync(conversation))
    }

    override fun trackConversationReportClickAsync(conversation: Conversation): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(ActionKeyBuilder()
                                                    .addPart(SegmentKeys.ACTION_PART_CONVERSATION)
                                                    .addPart(SegmentKeys.ACTION_PART_REPORT)
                                                    .addPart(SegmentKeys.ACTION_PART_CLICK)
                                                    .build(),
                                            SegmentKeys.ACTION_CONVERSATION_REPORT_CLICK_TITLE)
            segmentEvent.properties = getConversationProperties(conversation)
            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable {
            logAsync(it)
        }
    }

    override fun trackConversationStart(conversation: Conversation): Disposable {
        return executeTask(trackConversationStartAsync(conversation))
    }
}
