/*
 * Turns user actions into calls on the Segment Analytics singleton and controls which user those
 * calls are attributed to. Most public track methods pass the Completable from their Async twin to
 * executeTask and return its Disposable. A typical Async method builds a SegmentEvent when
 * subscribed, with a key made from ActionKeyBuilder parts and properties filled by the private
 * builders from local helper lookups, then hands it to logAsync. initialize has to register the
 * Analytics singleton before the analytics getter is first read. identify and unIdentify attach or
 * clear the user, and sendEvent and sendScreen make the final track and screen calls.
 */
package com.zalviren.carbon.provider.manager.segment

import com.zalviren.carbon.R
import com.zalviren.carbon.core.CarbonApp
import com.zalviren.carbon.model.base.WhatsUpItem
import com.zalviren.carbon.model.chatkit.Conversation
import com.zalviren.carbon.model.entity.Announcement
import com.zalviren.carbon.model.entity.Attendee
import com.zalviren.carbon.model.entity.Banner
import com.zalviren.carbon.model.entity.Component
import com.zalviren.carbon.model.entity.Error
import com.zalviren.carbon.model.entity.Event
import com.zalviren.carbon.model.entity.Item
import com.zalviren.carbon.model.entity.LiveStream
import com.zalviren.carbon.model.entity.Post
import com.zalviren.carbon.model.entity.Property
import com.zalviren.carbon.model.entity.Session
import com.zalviren.carbon.model.entity.SocialAccount
import com.zalviren.carbon.model.entity.User
import com.zalviren.carbon.model.entity.VideoRoom
import com.zalviren.carbon.model.entity.WebItem
import com.zalviren.carbon.model.response.BaseResponseModel
import com.zalviren.carbon.model.types.ComponentType
import com.zalviren.carbon.provider.helper.AttendeeHelper
import com.zalviren.carbon.provider.helper.CarbonAppInfoHelper
import com.zalviren.carbon.provider.helper.ComponentHelper
import com.zalviren.carbon.provider.helper.EventHelper
import com.zalviren.carbon.provider.helper.ListItemHelper
import com.zalviren.carbon.provider.helper.SessionHelper
import com.zalviren.carbon.provider.helper.UserHelper
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl
import com.zalviren.carbon.provider.manager.session.SessionManager
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener
import com.bugsnag.android.Bugsnag
import com.segment.analytics.Analytics
import com.segment.analytics.Options
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import com.segment.analytics.android.integrations.amplitude.AmplitudeIntegration
import com.segment.analytics.android.integrations.intercom.IntercomIntegration
import com.drarerex.frame.model.StaticFields
import com.drarerex.frame.provider.helper.AppInfoHelper
import com.drarerex.frame.provider.helper.Logger
import com.drarerex.frame.provider.helper.ResourceHelper
import com.drarerex.frame.provider.manager.telemetry.Telemetry
import io.intercom.android.sdk.Intercom
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.realm.Realm
import java.util.concurrent.TimeUnit
import retrofit2.Response

/**
 * The private constructor and the companion instance give one shared object. It implements both
 * the app's listener interface and the generic Telemetry contract over SegmentEvent, so callers of
 * either interface reach the same methods.
 */
class SegmentManager private constructor(): CarbonTelemetryListener, Telemetry<SegmentEvent> {

    companion object {
        @JvmField
        val instance = SegmentManager()

        /**
         * Log tag for the Logger.debug and Logger.error output in this class.
         */
        private const val TAG = "Telemetry"
    }

    /**
     * Resolved on every access through Analytics.with, which returns the process-wide client. That
     * is the client registered in initialize, provided initialize ran before the first read.
     */
    private val analytics: Analytics
        get() = Analytics.with(CarbonApp.getInstance())

    /**
     * Looks up the event by id and delegates to the Event overload further down. A null id skips
     * the lookup, and the map still holds event_id and event_name, both null.
     */
    private fun getEventProperties(eventId: Long?): MutableMap<String, Any?> {
        return getEventProperties(eventId?.let { EventHelper.getEvent(it) })
    }

    /**
     * Builds the shared property block for something shown inside a component. id is the child's
     * own id, while parentId is a component id used to find the component and, through its
     * eventId, the event. Failed lookups keep the keys with null values. Example: id 40 and
     * parentId 9, where component 9 belongs to event 3, give id 40, event_id 3, the event name,
     * component_id 9, and the component's name and feature_type_id.
     */
    private fun getComponentChildClickProperties(id: Long?, parentId: Long?): MutableMap<String, Any?> {
        val component = parentId?.let { ComponentHelper.getComponent(it) }
        val event = component?.let { EventHelper.getEvent(it.eventId) }

        val properties = mutableMapOf<String, Any?>()

        properties["id"] = id
        properties["event_id"] = event?.id
        properties["event_name"] = event?.name
        properties["component_id"] = component?.id
        properties["component_name"] = component?.name
        properties["feature_type_id"] = component?.featureTypeId

        return properties
    }

    /**
     * Starts from the event_id block and adds a users list of id and name maps plus
     * conversation_id. When users is passed as string ids, it replaces the conversation's
     * memberIds as the source of contacts.
     */
    private fun getConversationProperties(conversation: Conversation, users: Array<String>? = null): MutableMap<String, Any?> {
        val properties = getInsideEventProperties()

        val contacts = mutableListOf<Map<String, Any?>>()
        val myself = myself
        // String ids that do not parse become null and are dropped by filterNotNull below.
        // Example: users ["12", "x", "5"] with the current user 5 leaves a single contact, 12.
        val ids = users?.map { it.toLongOrNull() } ?: conversation.memberIds

        // The current user is left out, so the list names only the other participants. A user
        // missing from local storage still gets an entry, with a null name.
        ids.filterNotNull().filter { it != myself.id }.forEach {
            // Each contact is a Segment Properties object, which the list accepts because
            // Properties is itself a Map.
            val contact = Properties()
            contact["id"] = it
            val name = UserHelper.getUser(it)?.fullName
            contact["name"] = name
            contacts.add(contact)
        }

        properties["users"] = contacts
        properties["conversation_id"] = conversation.id

        return properties
    }

    /**
     * Combines the parent block with the target item's fields. target_type is chosen from the
     * item's component: typeId 2 reports the item as a Session. Any other type, or a missing
     * component, reports it as an Item.
     */
    private fun getInternalLinkClickItemProperties(parentSessionId: Long?, parentItemId: Long?, item: Item): MutableMap<String, Any?> {
        val parent = getInternalLinkParentProperties(parentSessionId, parentItemId)
        parent["target_component_id"] = item.componentId
        val component = item.component
        parent["target_component_name"] = component?.name
        parent["target_id"] = item.id
        parent["target_name"] = item.name
        parent["target_type"] = if (component?.typeId == 2) "Session" else "Item"
        return parent
    }

    /**
     * Same shape as the item variant, but target_type is Session whatever the session's component
     * is.
     */
    private fun getInternalLinkClickSessionProperties(parentSessionId: Long?, parentItemId: Long?, session: Session): MutableMap<String, Any?> {
        val parent = getInternalLinkParentProperties(parentSessionId, parentItemId)
        parent["target_component_id"] = session.componentId
        val component = session.component
        parent["target_component_name"] = component?.name

        parent["target_id"] = session.id
        parent["target_name"] = session.name
        parent["target_type"] = "Session"
        return parent
    }

    /**
     * Only the room's componentId is read, so its component is looked up by id here.
     * target_component_name is null when that lookup finds nothing.
     */
    private fun getInternalLinkClickVideoRoomProperties(parentSessionId: Long?, parentItemId: Long?, videoRoom: VideoRoom): MutableMap<String, Any?> {
        val parent = getInternalLinkParentProperties(parentSessionId, parentItemId)
        val component = ComponentHelper.getComponent(videoRoom.componentId)

        parent["target_component_id"] = videoRoom.componentId
        parent["target_component_name"] = component?.name
        parent["target_id"] = videoRoom.id
        parent["target_name"] = videoRoom.name
        parent["target_type"] = "VideoRoom"

        return parent
    }

    /**
     * Describes where a link was clicked. A positive session id takes priority, and the item id is
     * consulted only when the session id is null or not positive. Example: (0, 15) loads item 15,
     * and (8, 15) loads session 8 and ignores 15. When the chosen record is missing, or neither id
     * is positive, the map stays empty and callers add only their target_ keys.
     */
    private fun getInternalLinkParentProperties(parentSessionId: Long?, parentItemId: Long?): MutableMap<String, Any?> {
        var parent: MutableMap<String, Any?> = mutableMapOf()

        if (parentSessionId != null && parentSessionId > 0) {
            val session = SessionHelper.getSession(parentSessionId)
            if (session != null) {
                // Replaces the empty map with the component-child block. The parent's id, event
                // and component fields come first, followed by its name and its type.
                parent = getComponentChildClickProperties(session.id, session.componentId)
                parent["name"] = session.name
                parent["type"] = "Session"
            }
        } else if (parentItemId != null && parentItemId > 0) {
            val item = ListItemHelper.getItem(parentItemId)
            if (item != null) {
                parent = getComponentChildClickProperties(item.id, item.componentId)
                parent["name"] = item.name
                parent["type"] = "Item"
            }
        }

        return parent
    }

    /**
     * External links target a Property rather than a component child, so no target_component_ keys
     * are set.
     */
    private fun getExternalLinkClickProperties(parentSessionId: Long?, parentItemId: Long?, property: Property): MutableMap<String, Any?> {
        val parent = getInternalLinkParentProperties(parentSessionId, parentItemId)
        parent["target_id"] = property.id
        parent["target_name"] = property.name
        parent["target_type"] = "Property"
        return parent
    }

    /**
     * Properties for a tap in the what's up list. whatsUpType selects how the item is read: 1 is a
     * Session, 2 an Attendee, 3 an Announcement and 4 an Item. Any other value leaves only
     * event_id and event_name, which come from the event the user is currently inside, not from
     * the item.
     */
    private fun getWhatsUpClickProperties(whatsUpItem: WhatsUpItem): MutableMap<String, Any?> {
        val properties = mutableMapOf<String, Any?>()
        val event = EventHelper.getInsideEvent()

        properties["event_id"] = event?.id
        properties["event_name"] = event?.name

        when (whatsUpItem.whatsUpType) {
            1 -> {
                // The safe cast gives null when the object is not actually a Session. The target_
                // fields then become null, while target_type still reads Session.
                val session = whatsUpItem as? Session
                val component = session?.component
                properties["target_component_id"] = component?.id
                properties["target_component_name"] = component?.name
                properties["target_id"] = session?.id
                properties["target_name"] = session?.name
                properties["target_type"] = "Session"
            }

            3 -> {
                val announcement = whatsUpItem as? Announcement
                val component = announcement?.component
                properties["target_component_id"] = component?.id
                properties["target_component_name"] = component?.name
                properties["target_id"] = announcement?.id
                properties["target_name"] = announcement?.title
                properties["target_type"] = "Announcement"
            }

            2 -> {
                val attendee = whatsUpItem as? Attendee
                val component = attendee?.component
                properties["target_component_id"] = component?.id
                properties["target_component_name"] = component?.name
                properties["target_id"] = attendee?.id
                // An attendee is named after its linked user's full name; both the user and the
                // name may be null.
                properties["target_name"] = attendee?.user?.fullName
                properties["target_type"] = "Attendee"
            }

            4 -> {
                val item = whatsUpItem as? Item
                val component = item?.component
                properties["target_component_id"] = component?.id
                properties["target_component_name"] = component?.name
                properties["target_id"] = item?.id
                properties["target_name"] = item?.name
                properties["target_type"] = "Item"
            }
        }

        return properties
    }

    /**
     * Anonymous traits wait for the notification key, so nothing is built until
     * CarbonAppInfoHelper.getNotificationFcmKey emits. If that Single errors, every identify chain
     * built on these traits errors too. The other trait values are read synchronously inside the
     * flatMap when the key arrives.
     */
    private fun getAnonymousTraits(): Single<Traits> {
        return CarbonAppInfoHelper.getNotificationFcmKey().flatMap { key ->
            val traits = Traits()
            traits.putValue("app_id", CarbonAppInfoHelper.getAppId())
            traits.putValue("app_name", ResourceHelper.getString(R.string.app_name))
            traits.putValue("app_version", AppInfoHelper.getVersionName())
            traits.putValue("version", 1)
            traits.putValue("platform", "android")
            traits.putValue("user_language", AppInfoHelper.getLanguage())
            // Bugsnag.getUser() is read at the moment the traits are built, so the id current at
            // that moment is the one attached.
            traits.putValue("bugsnag_id", Bugsnag.getUser().id)
            traits.putValue("notification_key", key)
            Single.just(traits)
        }
    }

    /**
     * Minimal block holding only the event_id of the event the user is currently inside, or null
     * when outside one. Several builders start from it and add their own keys.
     */
    private fun getInsideEventProperties(): MutableMap<String, Any?> {
        val properties = mutableMapOf<String, Any?>()
        val event = EventHelper.getInsideEvent()
        properties["event_id"] = event?.id
        return properties
    }

    /**
     * Reads the current user from SessionManager on each access. It is used to skip actions aimed
     * at oneself and to pick the user identified at sign-up and login.
     */
    private val myself: User
        get() = SessionManager.getCurrentUser()

    /**
     * Extends the anonymous traits with the user's profile, so an identified profile also carries
     * the app and device fields. putName stores the full name under Segment's standard name trait.
     */
    private fun getUserTraits(user: User): Single<Traits> {
        return getAnonymousTraits().flatMap { traits ->
            // Null values are put as well, otherwise Segment leaves the keys out
            traits.putName(user.fullName)
            traits.putValue("first_name", user.firstName)
            traits.putValue("last_name", user.lastName)
            traits.putValue("address", user.placeAddress)
            traits.putValue("email", user.email)
            traits.putValue("id", user.id)
            Single.just(traits)
        }
    }

    /**
     * Shared by both trackComponentClickAsync overloads: one passes a Single that loads the
     * component, the other wraps a component it already has. Properties are attached only when the
     * component's event is found locally. Otherwise the click is logged with no properties.
     */
    private fun innerTrackComponentClick(singleComponent: Single<Component>): Completable {
        return singleComponent.flatMapCompletable { component ->
            val segmentEvent = SegmentEvent(getEventClickKey("component"), "Feature Clicked")

            val event = EventHelper.getEvent(component.eventId)
            if (event != null) {
                val properties = mutableMapOf<String, Any?>()
                properties["type"] = "Component"
                properties["event_id"] = event.id
                properties["event_name"] = event.name
                properties["component_id"] = component.id
                properties["component_name"] = component.name
                properties["feature_type_id"] = component.featureTypeId
                segmentEvent.properties = properties
            }

            // The Completable from logAsync becomes the result, so the click counts as done only
            // when logging completes.
            logAsync(segmentEvent)
        }
    }

        /**
         * Parts event and the action, e.g. event then leave for trackEventLeaveAsync.
         */
        private fun getEventActionKey(action: String): String {
        return ActionKeyBuilder()
                .addPart("event")
                .addPart(action)
                .build()
    }

    /**
     * Parts event, item type and view. trackMapViewAsync passes map, which gives the parts event,
     * map, view.
     */
    private fun getEventViewKey(itemType: String): String {
        return ActionKeyBuilder()
                .addPart("event")
                .addPart(itemType)
                .addPart("view")
                .build()
    }

    /**
     * Parts app and the action; used for install, rate and refer.
     */
    private fun getAppActionKey(action: String): String {
        return ActionKeyBuilder()
                .addPart("app")
                .addPart(action)
                .build()
    }

    /**
     * Parts event, attendee, qr and the QR action, as used by trackQrShareAsync.
     */
    private fun getQrActionKey(type: String): String {
        return ActionKeyBuilder()
                .addPart("event")
                .addPart("attendee")
                .addPart("qr")
                .addPart(type)
                .build()
    }

    /**
     * Key for a click on a child inside an item page: parts event, item, the child, then click.
     */
    private fun getEventItemClickKey(child: String): String {
        return ActionKeyBuilder()
                .addPart("event")
                .addPart("item")
                .addPart(child)
                .addPart("click")
                .build()
    }

    /**
     * Parts event, item type and click, e.g. event, session, click for trackSessionClickAsync.
     */
    private fun getEventClickKey(itemType: String): String {
        return ActionKeyBuilder()
                .addPart("event")
                .addPart(itemType)
                .addPart("click")
                .build()
    }

    /**
     * Same as getEventItemClickKey but under session; used when the click happens inside a
     * session.
     */
    private fun getEventSessionClickKey(child: String): String {
        return ActionKeyBuilder()
                .addPart("event")
                .addPart("session")
                .addPart(child)
                .addPart("click")
                .build()
    }

    /**
     * Parts user and the action, e.g. user then sign_up.
     */
    private fun getUserActionKey(action: String): String {
        return ActionKeyBuilder()
                .addPart("user")
                .addPart(action)
                .build()
    }

    /**
     * The item type and content are first built into one inner key. That key is passed as the item
     * type of a view key, so the result nests event, the inner key and view.
     */
    private fun getEventContentViewKey(itemType: String): String {
        return getEventViewKey(ActionKeyBuilder()
                .addPart(itemType)
                .addPart("content")
                .build())
    }

    /**
     * Parts event, item type, watch and ping; used by the live stream and session watching events.
     */
    private fun getEventStreamWatchingKey(itemType: String): String {
        return ActionKeyBuilder()
                .addPart("event")
                .addPart(itemType)
                .addPart("watch")
                .addPart("ping")
                .build()
    }

    /**
     * Parts event, the parent type, chat_message and send.
     */
    private fun getChatMessageSendKey(parent: String): String {
        return ActionKeyBuilder()
                .addPart("event")
                .addPart(parent)
                .addPart("chat_message")
                .addPart("send")
                .build()
    }

    /**
     * Parts app, error and the error source; this class passes backend or frontend.
     */
    private fun getErrorActionKey(type: String): String {
        return ActionKeyBuilder()
                .addPart("app")
                .addPart("error")
                .addPart(type)
                .build()
    }

    /**
     * Maps a sign-in provider id to the short name reported with sign-up and login. Example:
     * google.com becomes google and password becomes email. Providers not listed yield an empty
     * string.
     */
    private fun getSegmentLoginProviderType(providerType: String): String {
        return when(providerType) {
            "password" -> "email"
            "facebook.com" -> "facebook"
            "google.com" -> "google"
            "linkedin.com" -> "linkedin"
            "sso" -> "sso"
            else -> ""
        }
    }

    /**
     * Numeric gathering type sent with event joins: event gives 1, community gives 2, and null or
     * any other value gives 0.
     */
    private fun getSegmentGatheringType(gatheringType: String?): Int {
        return when(gatheringType) {
            "event" -> 1
            "community" -> 2
            else -> 0
        }
    }

    override fun trackEventLeaveAsync(event: Event?): Completable {
        // Uses the given event, or else the one the user is inside. The lookup runs in
        // fromCallable and is wrapped in a list because an RxJava 2 Single cannot emit null.
        return Single.fromCallable { listOf(event ?: EventHelper.getInsideEvent()) }
                .flatMapCompletable {
                    val event1: Event? = it.firstOrNull()
                    // With no event at all, the Completable finishes without logging anything.
                    if (event1 == null) Completable.complete()
                    else
                        Single.create<SegmentEvent> { emitter ->
                            val event = SegmentEvent(getEventActionKey("leave"), "Event Left")
                            // Inside this lambda, event is the new SegmentEvent and shadows the
                            // parameter; event1 is the event being left, and the properties come
                            // from it.
                            val properties = getEventProperties(event1)
                            properties["type"] = "Event"
                            event.properties = properties
                            emitter.onSuccess(event)
                        }
                                .flatMapCompletable { logAsync(it) }
                }
    }

    override fun trackMapViewAsync(map: com.zalviren.carbon.model.entity.Map): Completable {
        // Single.create defers the lookups in the builders until subscription, so calling this
        // method alone reads nothing.
        return Single.create { emitter: SingleEmitter<SegmentEvent> ->
            val segmentEvent = SegmentEvent(getEventViewKey("map"), "Map Viewed")
            // The map is treated as a component child: its own id and componentId feed the shared
            // block, then type Map and the map's name are added.
            val eventProperties =
                getComponentChildClickProperties(
                    map.id,
                    map.componentId
                )
            eventProperties.put("type", "Map")
            eventProperties.put("name", map.name)
            segmentEvent.properties = eventProperties
            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent: SegmentEvent -> logAsync(segmentEvent) }
    }

    /**
     * The key depends on where the link sat. A non-null, non-zero parent session id selects the
     * session internal_link click key. Otherwise the item key is used, even when parentItemId is
     * null as well.
     */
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
            segmentEvent.properties = eventProperties
            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent: SegmentEvent -> logAsync(segmentEvent) }
    }

    /**
     * VideoRoom overload of the internal link click. It keys the event by the same rule as the
     * Session overload, with properties from getInternalLinkClickVideoRoomProperties.
     */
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
            segmentEvent.properties = eventProperties
            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent: SegmentEvent -> logAsync(segmentEvent) }
    }

    /**
     * Intercom
     */

    override fun displayMessenger() {
        // Any exception from the Intercom client is logged here instead of reaching the caller
        // that opened the messenger.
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
        // Entries go into the Analytics context of this client, which is attached to later calls.
        // An existing key with the same name is replaced by putAll.
        analytics.analyticsContext.putAll(attributes)
    }

    override fun addUserAttributes(attributes: Map<String, Any>) {
        // A fresh Traits holds only the given attributes. identify with traits alone passes no
        // user id, so the call applies to whichever user the client currently holds.
        Traits().run {
            putAll(attributes)

            analytics.identify(this)
        }
    }

    // identify

    override fun identify(user: User) = executeTask(identifyAsync(user))

    /**
     * The debug line prints immediately. The traits and the identify call wait for subscription
     * and for the notification key that getUserTraits depends on.
     */
    override fun identifyAsync(user: User): Completable {
        Logger.debug(TAG, "identify() called with user:$user")

        return getUserTraits(user)
            .flatMapCompletable {

                // The user id is sent as its decimal string. Options are null, so the client's
                // defaults apply.
                analytics.identify(user.id.toString(), it, null)

                Completable.complete()
            }
    }

    override fun identifyAnonymousUser() = executeTask(identifyAnonymousUserAsync())

    /**
     * Same traits pipeline without the profile fields; identify gets a null user id.
     */
    override fun identifyAnonymousUserAsync(): Completable {
        return getAnonymousTraits()
            .flatMapCompletable {

                analytics.identify(null, it, null)

                Completable.complete()
            }
    }

    // track

    override fun trackAsync(event: SegmentEvent) = Completable.fromAction { analytics.track(event.key, Properties().apply { event.properties?.let { putAll(it) } }) }

    // users

    override fun trackSignup(providerType: String) = executeTask(trackSignupAsync(providerType))

    /**
     * Order matters: the current user is resolved and identified first, and only after that
     * completes is the sign-up event built and logged. If reading myself or building the traits
     * fails, no sign-up event is sent.
     */
    override fun trackSignupAsync(providerType: String): Completable {
        return Single.fromCallable { myself }
            .flatMapCompletable { myself -> identifyAsync(myself) }
            .andThen(Single.create<SegmentEvent> {
                // The provider is reported through getSegmentLoginProviderType, e.g. facebook.com
                // becomes facebook.
                it.onSuccess(SegmentEvent(getUserActionKey("sign_up"), "Signed Up").apply { properties = mapOf("provider" to getSegmentLoginProviderType(providerType)) })
            }.flatMapCompletable { logAsync(it) })
    }

    /**
     * Returns a Completable rather than a Disposable, so nothing happens until the caller
     * subscribes. The deletion event is logged first and the Analytics state is reset afterwards,
     * so the event is still attributed to the user being deleted.
     */
    override fun trackUserDelete(): Completable {
        return Single.create<SegmentEvent> {
            it.onSuccess(SegmentEvent(getUserActionKey("delete"), "Account Deleted").apply { properties = getInsideEventProperties() })
        }.flatMapCompletable { logAsync(it) }
            .andUnIdentify()
    }

    /**
     * Chains unIdentify after this Completable. unIdentify is called while the chain is assembled,
     * so its debug line prints then, while the reset itself waits its turn in the chain.
     */
    private fun Completable.andUnIdentify(): Completable = andThen(unIdentify())

    override fun trackChangeImage() = executeTask(trackChangeImageAsync())

    /**
     * Key and title only; no properties are attached.
     */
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

    // social accounts

    override fun trackSocialAccountClick(socialAccount: SocialAccount) = executeTask(trackSocialAccountClickAsync(socialAccount))

    /**
     * The social account is treated as a component child. Its name property is the numeric typeId
     * turned into text, not a display name.
     */
    override fun trackSocialAccountClickAsync(socialAccount: SocialAccount): Completable {
        val key = "social_account"

        return Single.create<SegmentEvent> {
            it.onSuccess(SegmentEvent(getEventClickKey(key), "Social Account Clicked").apply {
                properties = getComponentChildClickProperties(socialAccount.id, socialAccount.componentId).apply {
                    put("type", "SocialAccount")
                    put("name", socialAccount.typeId.toString())
                }
            })
        }.flatMapCompletable { logAsync(it) }
    }

    // whats up items

    override fun trackWhatsUpClick(whatsUpItem: WhatsUpItem) = executeTask(trackWhatsUpClickAsync(whatsUpItem))

    /**
     * The properties come from getWhatsUpClickProperties and depend on the item's whatsUpType.
     */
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

    /**
     * No field of the web item is used as a name, so name repeats the component name already in
     * the shared block.
     */
    override fun trackWebItemViewAsync(item: WebItem): Completable {
        val key = "web_item"

        return Single.create<SegmentEvent> {
            it.onSuccess(SegmentEvent(getEventViewKey(key), "Web Item Viewed").apply {
                properties = getComponentChildClickProperties(item.id, item.componentId).apply {
                    put("type", "WebItem")
                    put("name", get("component_name"))
                }
            })
        }.flatMapCompletable { logAsync(it) }
    }

    /**
     * The key is built inline from the parts event, session, watch_replay and click. The
     * properties describe the session inside its component and event.
     */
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

    /**
     * Same shape as the replay click, with watch_on_desktop as the third key part.
     */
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

    /**
     * The caller supplies the room's component id, id and name, so no video room lookup happens;
     * only the component and its event are looked up.
     */
    override fun trackVideoRoomChatMessageAsync(componentId: Long, videoRoomId: Long, videoRoomName: String): Completable {
        val key = "video_room"

        return Single.create<SegmentEvent> {
            it.onSuccess(SegmentEvent(getChatMessageSendKey(key), "Message Sent").apply {
                properties = getComponentChildClickProperties(videoRoomId, componentId).apply {
                    put("type", "VideoRoom")
                    put("name", videoRoomName)
                }
            })
        }.flatMapCompletable { logAsync(it) }
    }

    // telemetry listeners

    override fun trackChooseSize(emailSubscribe: Boolean, sizeChartId: Long?, modelId: Long?, typeId: Long?, bust: Float?, waist: Float?, hips: Float?, heightFt: Int?, heightIn: Int?, size: String?) {
    }

    override fun initialize() {
        // Registers the Segment client for the whole process. trackApplicationLifecycleEvents lets
        // the library record app lifecycle events on its own, and the two use calls add the
        // Intercom and Amplitude integrations.
        val builder = Analytics.Builder(CarbonApp.getInstance(),
                                        ResourceHelper.getString(R.string.analytics_write_key))
                .trackApplicationLifecycleEvents()
                .use(IntercomIntegration.FACTORY)
                .use(AmplitudeIntegration.FACTORY)

        // Send events right away while developing
        if (ResourceHelper.getBoolean(R.bool.is_developing)) {
            builder.flushInterval(1L, TimeUnit.SECONDS)
            builder.flushQueueSize(1)
        }

        // setSingletonInstance must run before the first Analytics.with call, which the analytics
        // getter makes; the library will not replace a client it already holds.
        Analytics.setSingletonInstance(builder.build())
    }

    /**
     * Retrofit variant: the HTTP code as text and the response message, with error_type 1.
     */
    override fun logBackendError(response: Response<Any>) {
        val event = SegmentEvent(getErrorActionKey("backend"), "Backend Error")

        val properties = mutableMapOf<String, Any?>()
        properties["error_code"] = response.code().toString()
        properties["error_message"] = response.message()
        properties["error_type"] = "1"
        event.properties = properties

        log(event)
    }

    /**
     * A frontend error carries only the reason text.
     */
    override fun logFrontendError(message: String) {
        val event = SegmentEvent(getErrorActionKey("frontend"), "Frontend Error")

        val properties = mutableMapOf<String, Any?>()
        properties["reason"] = message
        event.properties = properties

        log(event)
    }

    override fun trackAddContact(user: User): Disposable {
        return executeTask(trackAddContactAsync(user))
    }

    /**
     * Key from three SegmentKeys parts in the order shown. The properties are the current event id
     * plus the added user's name, the user type and the id.
     */
    override fun trackAddContactAsync(user: User): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(ActionKeyBuilder()
                                                    .addPart(SegmentKeys.ACTION_PART_CONNECTION)
                                                    .addPart(SegmentKeys.ACTION_PART_CONTACT)
                                                    .addPart(SegmentKeys.ACTION_PART_ADD)
                                                    .build(),
                                            SegmentKeys.ACTION_CONTACT_ADD_TITLE)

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

    /**
     * The announcement is treated as a component child, with its title as the name.
     */
    override fun trackAnnouncementClickAsync(announcement: Announcement): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(getEventClickKey(SegmentKeys.ACTION_PART_ANNOUNCEMENT),
                                            SegmentKeys.ACTION_ANNOUNCEMENT_CLICK_TITLE)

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

    /**
     * View counterpart of the announcement click: the properties are the same and only the key and
     * title differ.
     */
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

    /**
     * No properties are attached; the install is not tied to an event or a user here.
     */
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

    /**
     * The enjoying flag and the feedback text are passed through as given, null included.
     */
    override fun trackAppRateAsync(eventId: Long?, response: Boolean?, feedback: String?): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(getAppActionKey(SegmentKeys.ACTION_PART_RATE),
                                            SegmentKeys.ACTION_APP_RATE_TITLE)

            val properties = mutableMapOf<String, Any?>()

            // Fall back to the current event when no valid id is given
            if (eventId == null || eventId <= StaticFields.EMPTY_LONG) {
                // Example: a null eventId while inside event 3 records 3; outside any event it
                // records null.
                properties[SegmentKeys.PROPERTY_EVENT_ID] = EventHelper.getInsideEvent()?.id
            } else {
                properties[SegmentKeys.PROPERTY_EVENT_ID] = eventId
            }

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

    /**
     * A refer carries only the current event id.
     */
    override fun trackAppReferAsync(): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(getAppActionKey(SegmentKeys.ACTION_PART_REFER),
                                            SegmentKeys.ACTION_APP_REFER_TITLE)

            segmentEvent.properties = getInsideEventProperties()

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable {
            logAsync(it)
        }
    }

    override fun trackAttachmentClick(parentSessionId: Long?, parentItemId: Long?, item: Item): Disposable {
        return executeTask(trackAttachmentClickAsync(parentSessionId, parentItemId, item))
    }

    /**
     * Same session-or-item key rule as the link clicks. The properties come from the item link
     * builder, so the attachment item is the target and the parent session or item is described
     * first.
     */
    override fun trackAttachmentClickAsync(parentSessionId: Long?, parentItemId: Long?, item: Item): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = if (parentSessionId != null && parentSessionId != StaticFields.EMPTY_LONG) {
                SegmentEvent(getEventSessionClickKey(SegmentKeys.ACTION_PART_ATTACHMENT),
                             SegmentKeys.ACTION_SESSION_ATTACHMENT_CLICK_TITLE)
            } else {
                SegmentEvent(getEventItemClickKey(SegmentKeys.ACTION_PART_ATTACHMENT),
                             SegmentKeys.ACTION_ITEM_ATTACHMENT_CLICK_TITLE)
            }

            segmentEvent.properties = getInternalLinkClickItemProperties(parentSessionId, parentItemId, item)

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable {
            logAsync(it)
        }
    }

    override fun trackAttendeeClick(eventId: Long, attendeeId: Long): Disposable {
        return executeTask(trackAttendeeClickAsync(eventId, attendeeId))
    }

    /**
     * Resolves the attendee in three stages: a stored attendee, else one assembled from the mini
     * attendee, else, after a delay, a fetch for this event. Results travel as a one-element list
     * so that a missing attendee can pass through as null. Clicks on nobody or on oneself complete
     * without an event.
     */
    override fun trackAttendeeClickAsync(eventId: Long, attendeeId: Long): Completable {
        return Single.fromCallable {
            // getAttendee is tried first; the mini attendee path runs only when it returns null.
            val attendee: Attendee? = AttendeeHelper.getAttendee(attendeeId)
                    ?: AttendeeHelper.getMiniAttendee(attendeeId)?.let { safeMiniAttendee ->
                        // Build an attendee from the mini attendee with the fields the event needs
                        val stepAttendee = Attendee(attendeeId)

                        // The mini attendee's component is used directly if it is an attendees
                        // component. Otherwise the attendees component of that component's event
                        // is looked up. If either lookup returns null, the mini path yields null.
                        ComponentHelper.getComponent(safeMiniAttendee.componentId)
                                ?.let componentLet@{ safeComponent ->
                                    if (safeComponent.typeId == ComponentType.ATTENDEES) {
                                        return@componentLet safeComponent
                                    }

                                    return@componentLet AttendeeHelper.getAttendeeComponentOfEvent(safeComponent.eventId)
                                }
                                ?.also { safeEventComponent ->
                                    stepAttendee.componentId = safeEventComponent.id
                                    // The built Attendee gets the id, the resolved component id
                                    // and the mini attendee's user, which are the fields the click
                                    // properties below read.
                                    stepAttendee.setUser(safeMiniAttendee.getUser())

                                    // return@let leaves the outer let with the built attendee.
                                    // Reaching return@let null means the component chain gave
                                    // null.
                                    return@let stepAttendee
                                }

                        return@let null
                    }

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
                                    // A fetched attendee replaces the list. The INVALID_LONG
                                    // placeholder from a failed fetch keeps the original list,
                                    // whose entry is null, so the click goes unlogged.
                                    Single.just(listOf(stepAttendee))
                                } else {
                                    Single.just(attendees)
                                }
                            }

            // Reached when the attendee was already found; the elvis above returns early only for
            // null.
            return@flatMap Single.just(attendees)
        }.flatMapCompletable { attendees ->
            val attendee = attendees.firstOrNull()

            // Clicks on nobody or on the current user aren't tracked
            return@flatMapCompletable if (attendee == null || attendee.getUser().id == myself.id) {
                Completable.complete()
            } else {
                // The shared block is keyed by the attendee id and component id, with the linked
                // user's full name as name.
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

    /**
     * A null banner is still logged, with null id, name and event fields. The event fields come
     * from the banner's eventId through the Long overload of getEventProperties.
     */
    override fun trackBannerClickAsync(banner: Banner?): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(getEventClickKey(SegmentKeys.ACTION_PART_BANNER),
                                            SegmentKeys.ACTION_BANNER_CLICK_TITLE)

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

    /**
     * View version of the banner click with identical properties.
     */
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

    /**
     * The component is loaded asynchronously and passed on as a Single. If that Single fails, so
     * does the returned Completable.
     */
    override fun trackComponentClickAsync(componentId: Long): Completable {
        return ComponentHelper.getComponentAsync(componentId).let { innerTrackComponentClick(it) }
    }

    override fun trackConversationDelete(conversation: Conversation): Disposable {
        return executeTask(trackConversationDeleteAsync(conversation))
    }

    /**
     * The properties list the other members of the conversation; see getConversationProperties.
     */
    override fun trackConversationDeleteAsync(conversation: Conversation): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(ActionKeyBuilder()
                                                    .addPart(SegmentKeys.ACTION_PART_CONVERSATION)
                                                    .addPart(SegmentKeys.ACTION_PART_DELETE)
                                                    .build(),
                                            SegmentKeys.ACTION_CONVERSATION_DELETE_TITLE)
            segmentEvent.properties = getConversationProperties(conversation)
            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable {
            logAsync(it)
        }
    }

    override fun trackConversationReportClick(conversation: Conversation): Disposable {
        return executeTask(trackConversationReportClickAsync(conversation))
    }

    /**
     * A report click shares the conversation properties; only the key parts and title differ from
     * start and delete.
     */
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

    override fun trackConversationStartAsync(conversation: Conversation): Completable {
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

    /**
     * The added ids are passed, so users lists only the newly added people, minus the current
     * user, rather than the whole membership.
     */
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
            segmentEvent.properties = getConversationProperties(conversation, addedUserIds)
            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent ->
            return@flatMapCompletable logAsync(segmentEvent)
        }
    }

    override fun trackEventJoin(eventId: Long?): Disposable {
        return executeTask(trackEventJoinAsync(eventId))
    }

    /**
     * A null eventId means no lookup: event_id and event_name are null and gathering_type is 0.
     * Example: an event whose gatheringType is community reports gathering type 2.
     */
    override fun trackEventJoinAsync(eventId: Long?): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(
                    getEventActionKey(SegmentKeys.ACTION_PART_JOIN),
                    SegmentKeys.ACTION_EVENT_JOIN_TITLE
            )

            val event = if (eventId != null) {
                EventHelper.getEvent(eventId)
            } else {
                null
            }

            val properties = getEventProperties(event)
            properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_EVENT
            properties[SegmentKeys.PROPERTY_GATHERING_TYPE] =
                    getSegmentGatheringType(event?.gatheringType)

            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { segmentEvent ->
            return@flatMapCompletable logAsync(segmentEvent)
        }
    }

    override fun trackEventLeave(): Disposable {
        // The qualified super call selects the default body from CarbonTelemetryListener.
        return super<CarbonTelemetryListener>.trackEventLeave()
    }

    override fun trackEventLeaveAsync(): Completable {
        // Also taken from the CarbonTelemetryListener default; the Event overload of the async
        // leave is implemented in this class.
        return super<CarbonTelemetryListener>.trackEventLeaveAsync()
    }

    override fun trackEventRefresh(event: Event?): Disposable {
        return executeTask(trackEventRefreshAsync(event))
    }

    /**
     * The refresh carries the given event's id and name, both null for a null event, plus type
     * Event.
     */
    override fun trackEventRefreshAsync(event: Event?): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(
                    getEventActionKey(SegmentKeys.ACTION_PART_HARD_REFRESH),
                    SegmentKeys.ACTION_EVENT_REFRESH_TITLE
            )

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

    /**
     * Takes an id, so the event is looked up through the Long overload of getEventProperties.
     */
    override fun trackEventUptimeAsync(eventId: Long): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(
                    getEventActionKey(SegmentKeys.ACTION_PART_UPTIME),
                    SegmentKeys.ACTION_EVENT_UPTIME_TITLE
            )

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

            // Parent block from the ids, then the Property as target; see
            // getInternalLinkParentProperties for which id is used.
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

            // Unlike the Session and VideoRoom overloads, target_type here depends on the item's
            // component type; see getInternalLinkClickItemProperties.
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

    /**
     * The item is read at subscription. If it is missing, the message is still logged with null
     * id, component, event and name values.
     */
    override fun trackItemChatMessageAsync(itemId: Long): Completable {
        return Single.create<SegmentEvent> { emitter ->
            val item = ListItemHelper.getItem(itemId)
            val segmentEvent = SegmentEvent(
                    getChatMessageSendKey(SegmentKeys.ACTION_PART_ITEM),
                    SegmentKeys.ACTION_SESSION_CHAT_MESSAGE_TITLE
            )

            val properties =
                    getComponentChildClickProperties(item?.id, item?.componentId)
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

    /**
     * Uses the nested content view key; see getEventContentViewKey.
     */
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

    /**
     * A schedule meeting click is keyed as a click inside an item page.
     */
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

    /**
     * A language change carries only the current event id.
     */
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
                            properties[SegmentKeys.PROPERTY_NAME] =
                                    stepLiveStream.getComponent()?.name
                            segmentEvent.properties = properties

                            emitter.onSuccess(segmentEvent)
                            // Leaves the create lambda straight after emitting.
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

    /**
     * A live stream click uses the component name from the shared block as its name property.
     */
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

    override fun trackLiveStreamViewAsync(liveStream: LiveStream): Completable {

        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(
                getEventViewKey(SegmentKeys.ACTION_PART_LIVE_STREAM),
                SegmentKeys.ACTION_LIVE_STREAM_VIEW_TITLE
            )

            val properties = getComponentChildClickProperties(liveStream.id, liveStream.componentId)
            properties[SegmentKeys.PROPERTY_TYPE] = SegmentKeys.TYPE_LIVE_STREAM
            properties[SegmentKeys.PROPERTY_NAME] = properties[SegmentKeys.PROPERTY_COMPONENT_NAME]
            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { liveStreamSegmentEvent ->
            liveStreamSegmentEvent.let(::logAsync)
        }
    }

    override fun trackLiveStreamWatching(liveStream: LiveStream): Disposable {

        // let(::executeTask) is the same as passing trackLiveStreamWatchingAsync(liveStream) to
        // executeTask.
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
            // Falls back to StaticFields.EMPTY_STR when there is no component, where the live
            // stream click and view events put the component name from the shared block, which can
            // be null.
            properties[SegmentKeys.PROPERTY_NAME] = liveStream.getComponent()?.name ?: StaticFields.EMPTY_STR
            segmentEvent.properties = properties

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { sessionChatSegmentEvent ->
            sessionChatSegmentEvent.let(::logAsync)
        }
    }

    /**
     * Returns a Completable, so the caller subscribes. The order matches sign-up: identify the
     * current user, then log the login event with the mapped provider.
     */
    override fun trackLogin(providerType: String): Completable {

        return Single.fromCallable {

            // myself runs inside fromCallable, so any failure to resolve the current user
            // surfaces as onError and nothing is identified or logged.
            myself
        }.flatMapCompletable { myself ->

            identifyAsync(myself)
        }.andThen (
            Single.create<SegmentEvent> { emitter ->

            val event = SegmentEvent(
                getUserActionKey(SegmentKeys.ACTION_PART_LOGIN),
                SegmentKeys.ACTION_LOGIN_TITLE
            )
            event.properties = mutableMapOf<String, Any?>(
                Pair(SegmentKeys.PROPERTY_LOGIN_PROVIDER, getSegmentLoginProviderType(providerType))
            )

            emitter.onSuccess(event)
        }).flatMapCompletable { loginSegmentEvent ->
            loginSegmentEvent.let(::logAsync)
        }
    }

    /**
     * Logout is logged with the current event id. This method does not reset the identity; that is
     * unIdentify's job.
     */
    override fun trackLogout(): Completable {

        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(
                getUserActionKey(SegmentKeys.ACTION_PART_LOGOUT),
                SegmentKeys.ACTION_LOGOUT_TITLE
            )
            segmentEvent.properties = getInsideEventProperties()

            emitter.onSuccess(segmentEvent)
        }.flatMapCompletable { logoutSegmentEvent ->
            logoutSegmentEvent.let(::logAsync)
        }
    }

    override fun trackMapView(map: com.zalviren.carbon.model.entity.Map): Disposable {

        return trackMapViewAsync(map).let(::executeTask)
    }

    override fun trackPostClick(post: Post): Disposable {

        return trackPostClickAsync(post).let(::executeTask)
    }

    /**
     * A post uses its component name as its name property.
     */
    override fun trackPostClickAsync(post: Post): Completable {

        return Single.create<SegmentEvent> { emitter ->
            val segmentEvent = SegmentEvent(
                getEventClickKey(SegmentKeys.ACTION_PART_POST),
                SegmentKeys.ACTION_POST_CLICK_TITLE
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

        return Single.fromCallable {
            // The own profile is not tracked
            listOf(if (user?.id == myself.id) null else user)
        }.flatMapCompletable {
            // A null entry covers both a null user and the current user's own profile.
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

            // The event fields come from the passed event. The notification title, body and type
            // are stored as given.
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

        // The attendee lookup, including myself, runs in fromCallable, so it happens only on
        // subscribe. Its result is wrapped in a list because RxJava 2 Singles cannot emit null.
        return Single.fromCallable {

            // The attendee is the current user's record in that event. With no eventId, or no such
            // record, the chain completes without logging.
            listOf(
                if (eventId != null) {
                    AttendeeHelper.getEventAttendee(eventId, myself.id)
                } else {
                    null
                }
            )
        }.flatMapCompletable {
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

                    // The event fields come from the attendee's own event, not from the eventId
                    // argument. component_id echoes the argument even when the component lookup
                    // returns null.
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
            // A missing session still produces an event, with null fields in the shared block and
            // a null name.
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

    /**
     * Watching key for sessions, with the same properties as a session view.
     */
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

        // The key is built inline from SegmentKeys parts: event, session, watch live and click.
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

    override fun trackSessionWatchReplayClick(session: Session): Disposable {
        return executeTask(trackSessionWatchReplayClickAsync(session))
    }

    override fun trackVideoRoomChatMessage(componentId: Long, videoRoomId: Long, videoRoomName: String): Disposable {
        return executeTask(trackVideoRoomChatMessageAsync(componentId, videoRoomId, videoRoomName))
    }

    /**
     * The debug line prints when this is called, while analytics.reset, which clears the stored
     * user identity and traits, runs on subscription.
     */
    override fun unIdentify(): Completable {
        Logger.debug("Telemetry", "unIdentify() called")
        return Completable.fromCallable {
            analytics.reset()
        }
    }

    /**
     * Final delivery as a track call named by eventName. The event's properties are put into a new
     * Properties object, and action_key is added last, overwriting a key of that name from the
     * event.
     */
    override fun sendEvent(event: SegmentEvent) {
        Logger.debug("Telemetry", "sendEvent() called with event:$event")
        val properties = event.properties
            ?.let { properties -> Properties().apply { putAll(properties) } }
            ?: Properties()
        properties.put("action_key", event.actionKey)

        // Options are only passed when both integrations and contexts are set
        val options = if (event.integrations != null && event.contexts != null) {
            // Example: integrations set but contexts null leaves options null, and the call uses
            // the client defaults.
            Options(event.integrations, event.contexts)
        } else {
            null
        }

        analytics.track(event.eventName, properties, options)
    }

    /**
     * Screen counterpart of sendEvent, with the same property and options handling plus
     * event.category as the screen category.
     */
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

        analytics.screen(event.category, event.eventName, properties, options)
    }

    override fun trackComponentClick(component: Component): Disposable {
        return executeTask(trackComponentClickAsync(component))
    }

    /**
     * Skips the lookup by wrapping the given component in Single.just.
     */
    override fun trackComponentClickAsync(component: Component): Completable {
        return innerTrackComponentClick(Single.just(component))
    }

    override fun trackEventLeave(event: Event?): Disposable {
        return executeTask(trackEventLeaveAsync(event))
    }

    override fun trackInternalLinkClick(parentSessionId: Long?, parentItemId: Long?, session: Session): Disposable {
        return executeTask(trackInternalLinkClickAsync(parentSessionId, parentItemId, session))
    }

    /**
     * The LinkedHashMap keeps event_id before event_name and before the keys callers add later.
     * Both keys are present even for a null event.
     */
    private fun getEventProperties(event: Event?): MutableMap<String, Any?> {
        return LinkedHashMap<String, Any?>()
            .apply {
                put("event_id", event?.id)
                put("event_name", event?.name)
            }
    }

    override fun trackInternalLinkClick(parentSessionId: Long?, parentItemId: Long?, videoRoom: VideoRoom): Disposable {
        return executeTask(trackInternalLinkClickAsync(parentSessionId, parentItemId, videoRoom))
    }

    /**
     * Variant for an error carried in a response body: error_code is the body's retCode as text,
     * and error_type comes from the error.
     */
    override fun logBackendError(error: Error, baseResponse: BaseResponseModel) {
        val event = SegmentEvent(getErrorActionKey("backend"), "Backend Error")
        event.properties = LinkedHashMap<String, Any?>().apply {
            put("error_code", baseResponse.retCode.toString())
            put("error_message", error.errorMessage)
            put("error_type", "${error.errorType}")
        }
        log(event)
    }

    /**
     * OkHttp variant: error_code is the numeric status code, the message joins the request URL
     * with the HTTP message, and error_type is 0.
     */
    override fun logBackendError(response: okhttp3.Response) {
        val event = SegmentEvent(getErrorActionKey("backend"), "Backend Error")
        event.properties = LinkedHashMap<String, Any?>().apply {
            put("error_code", response.code())
            put("error_message", "requestUrl: ${response.request().url()} " +
                    "message: ${response.message()}")
            put("error_type", "0")
        }
        log(event)
    }
}
