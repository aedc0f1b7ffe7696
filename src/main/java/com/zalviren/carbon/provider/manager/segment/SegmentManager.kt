package com.zalviren.carbon.provider.manager.segment

import com.zalviren.carbon.R
import com.zalviren.carbon.core.CarbonApp
import com.zalviren.carbon.model.base.WhatsUpItem
import com.zalviren.carbon.model.chatkit.Conversation
import com.zalviren.carbon.model.entity.Announcement
import com.zalviren.carbon.model.entity.Attendee
import com.zalviren.carbon.model.entity.Component
import com.zalviren.carbon.model.entity.Event
import com.zalviren.carbon.model.entity.Item
import com.zalviren.carbon.model.entity.Property
import com.zalviren.carbon.model.entity.Session
import com.zalviren.carbon.model.entity.User
import com.zalviren.carbon.model.entity.VideoRoom
import com.zalviren.carbon.provider.helper.CarbonAppInfoHelper
import com.zalviren.carbon.provider.helper.ComponentHelper
import com.zalviren.carbon.provider.helper.EventHelper
import com.zalviren.carbon.provider.helper.ListItemHelper
import com.zalviren.carbon.provider.helper.SessionHelper
import com.zalviren.carbon.provider.helper.UserHelper
import com.zalviren.carbon.provider.manager.session.SessionManager
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener
import com.bugsnag.android.Bugsnag
import com.segment.analytics.Analytics
import com.segment.analytics.Properties
import com.segment.analytics.Traits
import com.drarerex.frame.provider.helper.AppInfoHelper
import com.drarerex.frame.provider.helper.ResourceHelper
import com.drarerex.frame.provider.manager.telemetry.Telemetry
import io.reactivex.Completable
import io.reactivex.Single

class SegmentManager private constructor(): CarbonTelemetryListener, Telemetry<SegmentEvent> {

    companion object {
        @JvmField
        val instance = SegmentManager()
    }

    /**
     * Resolved through Analytics.with on every access instead of being stored in a field.
     */
    private val analytics: Analytics
        get() = Analytics.with(CarbonApp.getInstance())


    /**
     * A null id is passed on as a null event without a lookup.
     */
    private fun getEventProperties(eventId: Long?): Map<String, Any?> {
        return getEventProperties(eventId?.let { EventHelper.getEvent(it) })
    }

    /**
     * Keys are always present. A null parentId, or a component or event that is not found, leaves
     * them null. The event comes from the component, not from the inside event.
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
     * When users is given, its strings are parsed with toLongOrNull and unparseable ones are
     * dropped. An empty array gives no contacts; it does not fall back to memberIds. The current
     * user is always left out.
     */
    private fun getConversationProperties(conversation: Conversation, users: Array<String>? = null): MutableMap<String, Any?> {
        val properties = getInsideEventProperties()

        val contacts = mutableListOf<Map<String, Any?>>()
        // Read once here, so the current user is not fetched for every id in the loop.
        val myself = myself
        val ids = users?.map { it.toLongOrNull() } ?: conversation.memberIds

        ids.filterNotNull().filter { it != myself.id }.forEach {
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

    private fun getInternalLinkClickItemProperties(parentSessionId: Long?, parentItemId: Long?, item: Item): MutableMap<String, Any?> {
        val parent = getInternalLinkParentProperties(parentSessionId, parentItemId)
        parent["target_component_id"] = item.componentId
        val component = item.component
        parent["target_component_name"] = component?.name
        parent["target_id"] = item.id
        parent["target_name"] = item.name
        // A component with typeId 2 is reported as "Session" even though the target is an Item.
        parent["target_type"] = if (component?.typeId == 2) "Session" else "Item"
        return parent
    }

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

    private fun getInternalLinkClickVideoRoomProperties(parentSessionId: Long?, parentItemId: Long?, videoRoom: VideoRoom): MutableMap<String, Any?> {
        val parent = getInternalLinkParentProperties(parentSessionId, parentItemId)
        // The component is looked up by id here, whereas the Item and Session variants read it
        // from the entity.
        val component = ComponentHelper.getComponent(videoRoom.componentId)

        parent["target_component_id"] = videoRoom.componentId
        parent["target_component_name"] = component?.name
        parent["target_id"] = videoRoom.id
        parent["target_name"] = videoRoom.name
        parent["target_type"] = "VideoRoom"

        return parent
    }

    /**
     * A positive session id wins over the item id when both are given. Null, zero or negative ids
     * count as absent. An absent id, or a failed lookup, yields an empty map that callers still
     * add target keys to.
     */
    private fun getInternalLinkParentProperties(parentSessionId: Long?, parentItemId: Long?): MutableMap<String, Any?> {
        var parent: MutableMap<String, Any?> = mutableMapOf()

        if (parentSessionId != null && parentSessionId > 0) {
            val session = SessionHelper.getSession(parentSessionId)
            if (session != null) {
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
     * Only a parent and the property's target fields are set. No target component is sent.
     */
    private fun getExternalLinkClickProperties(parentSessionId: Long?, parentItemId: Long?, property: Property): MutableMap<String, Any?> {
        val parent = getInternalLinkParentProperties(parentSessionId, parentItemId)
        parent["target_id"] = property.id
        parent["target_name"] = property.name
        parent["target_type"] = "Property"
        return parent
    }

    /**
     * whatsUpType codes: 1 Session, 2 Attendee, 3 Announcement, 4 Item. Any other code sends only
     * the event fields. The safe casts mean a mismatched object sends null ids and names, but
     * target_type is still set.
     */
    private fun getWhatsUpClickProperties(whatsUpItem: WhatsUpItem): MutableMap<String, Any?> {
        val properties = mutableMapOf<String, Any?>()
        val event = EventHelper.getInsideEvent()

        properties["event_id"] = event?.id
        properties["event_name"] = event?.name

        when (whatsUpItem.whatsUpType) {
            1 -> {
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
     * Built only after the FCM key Single succeeds, so a failure there fails every identify that
     * uses these traits. A new Traits is created on each subscription.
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
            traits.putValue("bugsnag_id", Bugsnag.getUser().id)
            traits.putValue("notification_key", key)
            Single.just(traits)
        }
    }

    /**
     * event_id is null when there is no inside event.
     */
    private fun getInsideEventProperties(): MutableMap<String, Any?> {
        val properties = mutableMapOf<String, Any?>()
        val event = EventHelper.getInsideEvent()
        properties["event_id"] = event?.id
        return properties
    }

    private val myself: User
        get() = SessionManager.getCurrentUser()

    /**
     * Adds user fields on top of the anonymous traits, so the user values overwrite any shared
     * keys.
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
     * If the component's event is not found, the event is still logged, but with no properties.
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

            logAsync(segmentEvent)
        }
    }

        /**
         * Parts are added in order: event, then action.
         */
        private fun getEventActionKey(action: String): String {
        return ActionKeyBuilder()
                .addPart("event")
                .addPart(action)
                .build()
    }

    private fun getEventViewKey(itemType: String): String {
        return ActionKeyBuilder()
                .addPart("event")
                .addPart(itemType)
                .addPart("view")
                .build()
    }

    private fun getAppActionKey(action: String): String {
        return ActionKeyBuilder()
                .addPart("app")
                .addPart(action)
                .build()
    }

    /**
     * Parts are added in order: event, attendee, qr, type.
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
     * Parts are added in order: event, item, child, click.
     */
    private fun getEventItemClickKey(child: String): String {
        return ActionKeyBuilder()
                .addPart("event")
                .addPart("item")
                .addPart(child)
                .addPart("click")
                .build()
    }

    private fun getEventClickKey(itemType: String): String {
        return ActionKeyBuilder()
                .addPart("event")
                .addPart(itemType)
                .addPart("click")
                .build()
    }

    /**
     * Parts are added in order: event, session, child, click.
     */
    private fun getEventSessionClickKey(child: String): String {
        return ActionKeyBuilder()
                .addPart("event")
                .addPart("session")
                .addPart(child)
                .addPart("click")
                .build()
    }

    private fun getUserActionKey(action: String): String {
        return ActionKeyBuilder()
                .addPart("user")
                .addPart(action)
                .build()
    }

    /**
     * The inner key is passed to getEventViewKey as one part, giving the order event, itemType,
     * content, view.
     */
    private fun getEventContentViewKey(itemType: String): String {
        return getEventViewKey(ActionKeyBuilder()
                .addPart(itemType)
                .addPart("content")
                .build())
    }

    /**
     * Parts are added in order: event, itemType, watch, ping.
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
     * Parts are added in order: event, parent, chat_message, send.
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
     * Parts are added in order: app, error, type.
     */
    private fun getErrorActionKey(type: String): String {
        return ActionKeyBuilder()
                .addPart("app")
                .addPart("error")
                .addPart(type)
                .build()
    }

    /**
     * Maps provider ids to Segment names, e.g. "google.com" becomes "google". Any unknown provider
     * becomes an empty string.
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
     * "event" maps to 1 and "community" to 2. Any other value maps to 0.
     */
    private fun getSegmentGatheringType(gatheringType: String): Int {
        return when(gatheringType) {
            "event" -> 1
            "community" -> 2
            else -> 0
        }
    }

}
