package com.zalviren.carbon.provider.manager.segment

import com.zalviren.carbon.model.base.WhatsUpItem
import com.zalviren.carbon.model.entity.Component
import com.zalviren.carbon.model.entity.Error
import com.zalviren.carbon.model.entity.Event
import com.zalviren.carbon.model.entity.Session
import com.zalviren.carbon.model.entity.SocialAccount
import com.zalviren.carbon.model.entity.VideoRoom
import com.zalviren.carbon.model.entity.WebItem
import com.zalviren.carbon.model.response.BaseResponseModel
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener
import com.segment.analytics.Options
import com.segment.analytics.Properties
import com.drarerex.frame.provider.helper.Logger
import com.drarerex.frame.provider.manager.telemetry.Telemetry
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import okhttp3.Response

/**
 * Most tracking calls come in pairs: the plain method hands the Async Completable to executeTask
 * and returns its Disposable, while the Async method only builds the chain and leaves subscribing
 * to the caller.
 */
class SegmentManager : CarbonTelemetryListener, Telemetry<SegmentEvent> {
    override fun trackSessionWatchOnDesktopClickAsync(session: Session): Completable {
        // Single.create runs nothing until subscribed. The emit helper must call onSuccess or
        // onError on the emitter, or the Completable never terminates.
        return Single.create<SegmentEvent> { emitter ->
            emitSessionWatchOnDesktopClickEvent(this, session, emitter)
        }
            .flatMapCompletable { segmentEvent -> logAsync(segmentEvent) }
    }

    override fun trackSessionWatchReplayClick(session: Session): Disposable {
        return executeTask(trackSessionWatchReplayClickAsync(session))
    }

    override fun trackSessionWatchReplayClickAsync(session: Session): Completable {
        return Single.create<SegmentEvent> { emitter ->
            emitSessionWatchReplayClickEvent(this, session, emitter)
        }
            .flatMapCompletable { segmentEvent -> logAsync(segmentEvent) }
    }

    override fun trackSignup(providerType: String): Disposable {
        return executeTask(trackSignupAsync(providerType))
    }

    /**
     * Steps are sequential: the signup event is built and logged only after identify completes. If
     * fetching the user or identifying fails, no signup event is sent.
     */
    override fun trackSignupAsync(providerType: String): Completable {
        return Single
            .fromCallable {
                // RxJava 2 does not allow null from fromCallable, so a null user here becomes an
                // error instead of an identify call.
                getMyselfForSignup(this)
            }
            .flatMapCompletable { user ->
                identifyForSignup(this, user)
            }
            .andThen(
                Single.create<SegmentEvent> { emitter ->
                    emitSignupEvent(this, providerType, emitter)
                }
            )
            .flatMapCompletable { segmentEvent -> logAsync(segmentEvent) }
    }

    override fun trackSocialAccountClick(socialAccount: SocialAccount): Disposable {
        return executeTask(trackSocialAccountClickAsync(socialAccount))
    }

    override fun trackSocialAccountClickAsync(socialAccount: SocialAccount): Completable {
        return Single.create<SegmentEvent> { emitter ->
            emitSocialAccountClickEvent(this, socialAccount, emitter)
        }
            .flatMapCompletable { segmentEvent -> logAsync(segmentEvent) }
    }

    /**
     * There is no Disposable variant for this one, so nothing is sent unless the caller subscribes
     * to the returned Completable.
     */
    override fun trackUserDelete(): Completable {
        return Single.create<SegmentEvent> { emitter ->
            emitUserDeleteEvent(this, emitter)
        }
            .flatMapCompletable { segmentEvent -> logAsync(segmentEvent) }
    }

    override fun trackVideoRoomChatMessage(componentId: Long, videoRoomId: Long, videoRoomName: String): Disposable {
        return executeTask(trackVideoRoomChatMessageAsync(componentId, videoRoomId, videoRoomName))
    }

    override fun trackVideoRoomChatMessageAsync(componentId: Long, videoRoomId: Long, videoRoomName: String): Completable {
        return Single.create<SegmentEvent> { emitter ->
            emitVideoRoomChatMessageEvent(this, videoRoomId, componentId, videoRoomName, emitter)
        }
            .flatMapCompletable { segmentEvent -> logAsync(segmentEvent) }
    }

    override fun trackWebItemView(item: WebItem): Disposable {
        return executeTask(trackWebItemViewAsync(item))
    }

    override fun trackWebItemViewAsync(item: WebItem): Completable {
        return Single.create<SegmentEvent> { emitter ->
            emitWebItemViewEvent(this, item, emitter)
        }
            .flatMapCompletable { segmentEvent -> logAsync(segmentEvent) }
    }

    override fun trackWhatsUpClick(whatsUpItem: WhatsUpItem): Disposable {
        return executeTask(trackWhatsUpClickAsync(whatsUpItem))
    }

    override fun trackWhatsUpClickAsync(whatsUpItem: WhatsUpItem): Completable {
        return Single.create<SegmentEvent> { emitter ->
            emitWhatsUpClickEvent(this, whatsUpItem, emitter)
        }
            .flatMapCompletable { segmentEvent -> logAsync(segmentEvent) }
    }

    override fun unIdentify(): Completable {
        // This log line runs when the method is called, but reset only runs once the Completable
        // is subscribed.
        Logger.debug("Telemetry", "unIdentify() called")
        return Completable.fromCallable {
            getAnalytics().reset()
        }
    }

    override fun sendEvent(event: SegmentEvent) {
        Logger.debug("Telemetry", "sendEvent() called with event:$event")
        // The event's map is copied into a new Properties, so adding action_key never changes
        // event.properties. If properties is null, only action_key is sent.
        val properties = event.properties
            ?.let { properties -> Properties().apply { putAll(properties) } }
            ?: Properties()
        // Written after the copy, so it overrides any action_key entry already in the event's
        // properties.
        properties.put("action_key", event.actionKey)

        // Options are only passed when both integrations and contexts are set
        val options = if (event.integrations != null && event.contexts != null) {
            Options(event.integrations, event.contexts)
        } else {
            null
        }

        getAnalytics().track(event.eventName, properties, options)
    }

    override fun sendScreen(event: SegmentEvent) {
        Logger.debug("Telemetry", "sendScreen() called with event:$event")
        val properties = event.properties
            ?.let { properties -> Properties().apply { putAll(properties) } }
            ?: Properties()
        properties.put("action_key", event.actionKey)

        val options = if (event.integrations != null && event.contexts != null) {
            Options(event.integrations, event.contexts)
        } else {
            null
        }

        // The event's category is used as the screen category and eventName as the screen name.
        getAnalytics().screen(event.category, event.eventName, properties, options)
    }

    override fun trackComponentClick(component: Component): Disposable {
        return executeTask(trackComponentClickAsync(component))
    }

    override fun trackComponentClickAsync(component: Component): Completable {
        return innerTrackComponentClick(Single.just(component))
    }

    override fun trackEventLeave(event: Event?): Disposable {
        return executeTask(trackEventLeaveAsync(event))
    }

    /**
     * getLeaveEvents is deferred until subscription, and a null event is passed through to it.
     */
    override fun trackEventLeaveAsync(event: Event?): Completable {
        return Single
            .fromCallable { getLeaveEvents(event) }
            .flatMapCompletable { events -> logEventLeave(this, events) }
    }

    override fun trackInternalLinkClick(parentSessionId: Long?, parentItemId: Long?, session: Session): Disposable {
        return executeTask(trackInternalLinkClickAsync(parentSessionId, parentItemId, session))
    }

    private fun getEventProperties(event: Event?): MutableMap<String, Any?> {
        // A null event still yields both keys, mapped to null values rather than left out.
        // LinkedHashMap keeps the keys in insertion order.
        return LinkedHashMap<String, Any?>()
            .apply {
                put("event_id", event?.id)
                put("event_name", event?.name)
            }
    }

    override fun trackInternalLinkClick(parentSessionId: Long?, parentItemId: Long?, videoRoom: VideoRoom): Disposable {
        return executeTask(trackInternalLinkClickAsync(parentSessionId, parentItemId, videoRoom))
    }

    override fun trackInternalLinkClickAsync(parentSessionId: Long?, parentItemId: Long?, session: Session): Completable {
        return Single
            .create<SegmentEvent> { emitter ->
                emitInternalLinkClickSessionEvent(parentSessionId, this, parentItemId, session, emitter)
            }
            .flatMapCompletable { segmentEvent -> logAsync(segmentEvent) }
    }

    override fun trackInternalLinkClickAsync(parentSessionId: Long?, parentItemId: Long?, videoRoom: VideoRoom): Completable {
        return Single
            .create<SegmentEvent> { emitter ->
                emitInternalLinkClickVideoRoomEvent(parentSessionId, this, parentItemId, videoRoom, emitter)
            }
            .flatMapCompletable { segmentEvent -> logAsync(segmentEvent) }
    }

    override fun logBackendError(error: Error, baseResponse: BaseResponseModel) {
        val event = SegmentEvent(getErrorActionKey("backend"), "Backend Error")
        event.properties = LinkedHashMap<String, Any?>().apply {
            // retCode is sent as text here, while the Response overload puts the HTTP code in as a
            // number.
            put("error_code", baseResponse.retCode.toString())
            put("error_message", error.errorMessage)
            // The template turns any errorType into text, so a null value is sent as "null".
            put("error_type", "${error.errorType}")
        }
        log(event)
    }

    override fun logBackendError(response: Response) {
        val event = SegmentEvent(getErrorActionKey("backend"), "Backend Error")
        event.properties = LinkedHashMap<String, Any?>().apply {
            put("error_code", response.code)
            // Joins the request URL and the HTTP status text, e.g. "requestUrl: <url> message: Not
            // Found".
            put("error_message", "requestUrl: ${response.request.url} " +
                    "message: ${response.message}")
            // A fixed "0" type marks errors that come from a raw HTTP response.
            put("error_type", "0")
        }
        log(event)
    }

    companion object
}
