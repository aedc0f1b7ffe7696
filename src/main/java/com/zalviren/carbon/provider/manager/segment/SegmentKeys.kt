/*
 * Gathers the string and integer constants of one analytics vocabulary into a single namespace,
 * read as SegmentKeys.NAME. TYPE_ values name entity kinds in capitalised form, ACTION_..._TITLE
 * values are human-readable titles, and TRAIT_ and PROPERTY_ values are snake_case keys.
 * LOGIN_PROVIDER_ and GATHERING_TYPE_ values carry names that match two of those keys.
 * ACTION_PART_ values are lowercase fragments with a "." delimiter. Nothing here holds state or
 * runs code, and every member is a const val, so the compiler inlines each value where it is read
 * and changing one means recompiling its readers.
 */
package com.zalviren.carbon.provider.manager.segment

/**
 * With SOURCE retention the annotation itself is dropped at compile time and cannot be found by
 * reflection; the class only holds the companion's constants, which stay usable because they are
 * compile-time constants.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class SegmentKeys {

    /**
     * All members live in this companion object, so callers write SegmentKeys.TYPE_POST and never
     * need an instance of the annotation. Values are plain String or Int, so nothing here checks
     * that a caller passes one of these rather than any other string.
     */
    companion object {

        // POST
        const val TYPE_POST = "Post"

        // MAP
        const val TYPE_MAP = "Map"

        // SESSION
        const val TYPE_SESSION = "Session"

        // EVENT
        const val TYPE_EVENT = "Event"

        // USER
        const val TYPE_USER = "User"

        // ATTENDEE
        const val TYPE_ATTENDEE = "Attendee"

        // BANNER
        const val TYPE_BANNER = "Banner"

        // LIVE STREAM
        const val TYPE_LIVE_STREAM = "LiveStream"

        // VIDEO ROOM
        const val TYPE_VIDEO_ROOM = "VideoRoom"

        // WEB ITEM
        const val TYPE_WEB_ITEM = "WebItem"

        // ITEM
        const val TYPE_ITEM = "Item"

        // SOCIAL ACCOUNTS
        const val TYPE_SOCIAL_ACCOUNT = "SocialAccount"

        // ANNOUNCEMENT
        const val TYPE_ANNOUNCEMENT = "Announcement"

        // PROPERTY
        const val TYPE_PROPERTY = "Property"

        // App Actions
        const val ACTION_APP_INSTALL_TITLE = "App Installed"
        const val ACTION_APP_REFER_TITLE = "App Referred"
        const val ACTION_APP_RATE_TITLE = "App Rated"

        // Component Actions
        const val ACTION_COMPONENT_CLICK_TITLE = "Feature Clicked"
        /**
         * Capitalised "Component", like the TYPE_ values, while ACTION_PART_COMPONENT is lowercase
         * "component"; a case-sensitive equals between the two gives false.
         */
        const val ACTION_COMPONENT_CLICK_TYPE = "Component"

        // Session Actions
        const val ACTION_SESSION_CLICK_TITLE = "Session Clicked"
        const val ACTION_SESSION_VIEW_TITLE = "Session Viewed"
        /**
         * Same text, "Message Sent", as ACTION_LIVE_STREAM_CHAT_MESSAGE_TITLE, so the title alone
         * cannot separate a session message from a live stream one.
         */
        const val ACTION_SESSION_CHAT_MESSAGE_TITLE = "Message Sent"
        const val ACTION_SESSION_WATCH_REPLAY_CLICK_TITLE = "Video Replay Watched"
        const val ACTION_SESSION_WATCH_LIVE_CLICK_TITLE = "Live Stream Joined"
        const val ACTION_SESSION_WATCH_ON_DESKTOP_CLICK_TITLE = "Watch on Desktop Clicked"
        /**
         * The session internal link, external link and attachment titles have the same text as
         * ACTION_ITEM_INTERNAL_LINK_CLICK_TITLE, ACTION_ITEM_EXTERNAL_LINK_CLICK_TITLE and
         * ACTION_ITEM_ATTACHMENT_CLICK_TITLE; each is a separate constant, so editing one of a
         * pair leaves the other unchanged.
         */
        const val ACTION_SESSION_INTERNAL_LINK_CLICK_TITLE = "Internal Link Clicked"
        const val ACTION_SESSION_EXTERNAL_LINK_CLICK_TITLE = "External Link Clicked"
        const val ACTION_SESSION_ATTACHMENT_CLICK_TITLE = "Attachment Clicked"

        // Item Actions
        const val ACTION_ITEM_CLICK_TITLE = "Item Clicked"
        const val ACTION_ITEM_VIEW_TITLE = "Item Viewed"
        const val ACTION_ITEM_CONTENT_VIEW_TITLE = "Item Content Viewed"

        /**
         * Equal to the session link titles above; renaming the shared text means changing both
         * constants.
         */
        const val ACTION_ITEM_EXTERNAL_LINK_CLICK_TITLE = "External Link Clicked"
        const val ACTION_ITEM_INTERNAL_LINK_CLICK_TITLE = "Internal Link Clicked"
        const val ACTION_ITEM_SCHEDULE_MEETING_CLICK_TITLE = "Meeting Scheduled"

        const val ACTION_PROFILE_VIEW_TITLE = "Profile Viewed"
        const val ACTION_CONVERSATION_START_TITLE = "Conversation Started"
        const val ACTION_CONVERSATION_REPORT_CLICK_TITLE = "Conversation Reported"

        const val ACTION_ATTENDEE_CLICK_TITLE = "Attendee Clicked"
        const val ACTION_BANNER_CLICK_TITLE = "Banner Clicked"
        const val ACTION_BANNER_VIEW_TITLE = "Banner Viewed"
        const val ACTION_POST_CLICK_TITLE = "Post Clicked"
        const val ACTION_POST_VIEW_TITLE = "Post Viewed"
        const val ACTION_WEB_ITEM_VIEW_TITLE = "Web Item Viewed"
        const val ACTION_SIGNUP_TITLE = "Signed Up"
        const val ACTION_LOGIN_TITLE = "Logged In"
        const val ACTION_LOGOUT_TITLE = "Logged Out"
        const val ACTION_USER_DELETE_TITLE = "Account Deleted"

        // Conversation Actions
        const val ACTION_CONVERSATION_USER_ADD_TITLE = "Conversation User Added"
        const val ACTION_CONVERSATION_DELETE_TITLE = "Conversation Deleted"

        const val ACTION_LANGUAGE_CHANGE_TITLE = "App Language Changed"
        const val ACTION_CONTACT_ADD_TITLE = "Contact Added"
        const val ACTION_FRONTEND_ERROR_TITLE = "Frontend Error"
        const val ACTION_BACKEND_ERROR_TITLE = "Backend Error"

        // Live Stream Actions
        const val ACTION_LIVE_STREAM_VIEW_TITLE = "LiveStream Viewed"
        const val ACTION_LIVE_STREAM_CLICK_TITLE = "LiveStream Clicked"
        /**
         * Repeats "Message Sent" from ACTION_SESSION_CHAT_MESSAGE_TITLE.
         */
        const val ACTION_LIVE_STREAM_CHAT_MESSAGE_TITLE = "Message Sent"

        // Whats Up Actions
        const val ACTION_WHATS_UP_CLICK_TITLE = "Whats Up Clicked"

        // Social Account Actions
        const val ACTION_SOCIAL_ACCOUNT_CLICK_TITLE = "Social Account Clicked"

        // Announcement
        const val ACTION_ANNOUNCEMENT_VIEW_TITLE = "Announcement Viewed"
        const val ACTION_ANNOUNCEMENT_CLICK_TITLE = "Announcement Clicked"

        // Screen Titles
        const val SCREEN_MAP_TITLE = "Map Viewed"

        /**
         * Named for items though placed after the screen titles; its text matches
         * ACTION_SESSION_ATTACHMENT_CLICK_TITLE.
         */
        const val ACTION_ITEM_ATTACHMENT_CLICK_TITLE = "Attachment Clicked"

        // QR
        const val ACTION_QR_SHARE_TITLE = "QR Shared"

        // Push Notification
        const val ACTION_NOTIFICATION_CLICK_TITLE = "Push Notification Clicked"

        // Event Action
        const val ACTION_EVENT_JOIN_TITLE = "Event Joined"
        const val ACTION_EVENT_LEAVE_TITLE = "Event Left"
        const val ACTION_EVENT_REFRESH_TITLE = "Event Refreshed"

        // Event Action
        const val ACTION_EVENT_UPTIME_TITLE = "Event Uptime"

        // common trait properties
        const val TRAIT_ID = "id"
        /**
         * Trait keys are lowercase snake_case; TRAIT_ID has the same value, "id", as PROPERTY_ID
         * below, and TRAIT_EMAIL the same "email" as LOGIN_PROVIDER_EMAIL, so equal strings here
         * can fill different roles.
         */
        const val TRAIT_ADDRESS = "address"
        const val TRAIT_FIRST_NAME = "first_name"
        const val TRAIT_LAST_NAME = "last_name"
        const val TRAIT_EMAIL = "email"
        const val TRAIT_USER_LANGUAGE = "user_language"
        const val TRAIT_PLATFORM = "platform"
        const val TRAIT_APP_ID = "app_id"
        const val TRAIT_APP_NAME = "app_name"
        const val TRAIT_APP_VERSION = "app_version"
        const val TRAIT_VERSION = "version"
        const val TRAIT_NOTIFICATION_KEY = "notification_key"
        const val TRAIT_BUGSNAG_ID = "bugsnag_id"

        // common event properties
        const val PROPERTY_ID = "id"
        const val PROPERTY_USERS = "users"
        const val PROPERTY_NAME = "name"
        /**
         * The key is plain "provider", without the login prefix its constant name carries; the
         * LOGIN_PROVIDER_ values further down are the strings named for it.
         */
        const val PROPERTY_LOGIN_PROVIDER = "provider"
        const val PROPERTY_ACTION_KEY = "action_key"
        const val PROPERTY_TYPE = "type"
        /**
         * Named to match the GATHERING_TYPE_ constants, which are Int; those two are the only
         * members here that are not String.
         */
        const val PROPERTY_GATHERING_TYPE = "gathering_type"
        const val PROPERTY_FEATURE_TYPE_ID = "feature_type_id"
        const val PROPERTY_EVENT_ID = "event_id"
        const val PROPERTY_EVENT_NAME = "event_name"
        const val PROPERTY_ATTENDEE_ID = "attendee_id"
        const val PROPERTY_CONVERSATION_ID = "conversation_id"
        const val PROPERTY_NOTIFICATION_TYPE = "notification_type"
        const val PROPERTY_NOTIFICATION_TITLE = "notification_title"
        const val PROPERTY_NOTIFICATION_BODY = "notification_body"
        const val PROPERTY_COMPONENT_NAME = "component_name"
        const val PROPERTY_COMPONENT_ID = "component_id"
        const val PROPERTY_TARGET_TYPE = "target_type"
        const val PROPERTY_TARGET_ID = "target_id"
        const val PROPERTY_TARGET_NAME = "target_name"
        const val PROPERTY_TARGET_COMPONENT_ID = "target_component_id"
        const val PROPERTY_TARGET_COMPONENT_NAME = "target_component_name"
        const val PROPERTY_IS_ENJOYING = "is_enjoying"
        const val PROPERTY_FEEDBACK = "feedback"
        const val PROPERTY_ERROR_TYPE = "error_type"
        const val PROPERTY_ERROR_MESSAGE = "error_message"
        /**
         * Unlike the other error keys, this one has no error_ prefix and is just "reason".
         */
        const val PROPERTY_ERROR_REASON = "reason"
        const val PROPERTY_ERROR_CODE = "error_code"

        // Login properties values
        const val LOGIN_PROVIDER_EMAIL = "email"
        /**
         * The five provider values are distinct lowercase words, so a case-sensitive match picks
         * at most one of them.
         */
        const val LOGIN_PROVIDER_FACEBOOK = "facebook"
        const val LOGIN_PROVIDER_GOOGLE = "google"
        const val LOGIN_PROVIDER_LINKEDIN = "linkedin"
        const val LOGIN_PROVIDER_SSO = "sso"

        // Gathering types
        const val GATHERING_TYPE_EVENT = 1
        /**
         * The two gathering types are the integers 1 and 2; no constant names any other number,
         * such as 0.
         */
        const val GATHERING_TYPE_COMMUNITY = 2

        // common properties
        const val STREAM_WATCHING = "Stream Watching"

        // Action constants
        const val ACTION_PART_COMPONENT = "component"
        /**
         * Action parts are lowercase, with underscores inside multi-word parts such as
         * "watch_on_desktop"; none contains ".", so text built from them with
         * ACTION_PART_DELIMITER splits back on "." into the same parts.
         */
        const val ACTION_PART_ADD = "add"
        const val ACTION_PART_POST = "post"
        const val ACTION_PART_ITEM = "item"
        const val ACTION_PART_MAP = "map"
        const val ACTION_PART_WEB_ITEM = "web_item"
        const val ACTION_PART_ATTENDEE = "attendee"
        const val ACTION_PART_BANNER = "banner"
        const val ACTION_PART_SESSION = "session"
        const val ACTION_PART_EVENT = "event"
        const val ACTION_PART_VIDEO_ROOM = "video_room"
        const val ACTION_PART_LIVE_STREAM = "live_stream"
        const val ACTION_PART_ANNOUNCEMENT = "announcement"
        const val ACTION_PART_CONVERSATION = "conversation"
        const val ACTION_PART_SIGNUP = "sign_up"
        const val ACTION_PART_LOGIN = "log_in"
        const val ACTION_PART_LOGOUT = "log_out"
        const val ACTION_PART_DELETE = "delete"
        const val ACTION_PART_USER = "user"
        const val ACTION_PART_QR = "qr"
        const val ACTION_PART_SHARE = "share"
        const val ACTION_PART_REPORT = "report"
        const val ACTION_PART_APP = "app"
        const val ACTION_PART_INSTALL = "install"
        const val ACTION_PART_REFER = "refer"
        const val ACTION_PART_START = "start"
        const val ACTION_PART_PROFILE = "profile"
        const val ACTION_PART_PUSH_NOTIFICATION = "push_notification"
        const val ACTION_PART_RATE = "rate"
        const val ACTION_PART_CHANGE = "change"
        const val ACTION_PART_LANGUAGE = "language"
        const val ACTION_PART_WHATS_UP = "whats_up"
        const val ACTION_PART_PING = "ping"
        const val ACTION_PART_CONTACT = "contact"
        const val ACTION_PART_ERROR = "error"
        const val ACTION_PART_BACKEND = "backend"
        const val ACTION_PART_FRONTEND = "frontend"
        const val ACTION_PART_VIEW = "view"
        const val ACTION_PART_UPTIME = "uptime"
        const val ACTION_PART_SEND = "send"
        const val ACTION_PART_CLICK = "click"
        const val ACTION_PART_CHAT_MESSAGE = "chat_message"
        const val ACTION_PART_JOIN = "join"
        const val ACTION_PART_LEAVE = "leave"
        const val ACTION_PART_HARD_REFRESH = "hard_refresh"
        const val ACTION_PART_WATCH = "watch"
        const val ACTION_PART_WATCH_ON_DESKTOP = "watch_on_desktop"
        const val ACTION_PART_WATCH_REPLAY = "watch_replay"
        const val ACTION_PART_WATCH_LIVE = "watch_live"
        const val ACTION_PART_CONNECTION = "connection"
        const val ACTION_PART_INTERNAL_LINK = "internal_link"
        const val ACTION_PART_EXTERNAL_LINK = "external_link"
        const val ACTION_PART_SCHEDULE_MEETING = "schedule_meeting"
        const val ACTION_PART_ATTACHMENT = "attachment"
        const val ACTION_PART_CONTENT = "content"
        const val ACTION_PART_SOCIAL_ACCOUNT = "social_account"

        /**
         * Joining ACTION_PART_SESSION and ACTION_PART_CLICK with this delimiter gives
         * "session.click"; three parts such as event, uptime and ping give "event.uptime.ping".
         */
        const val ACTION_PART_DELIMITER = "."
    }
}
