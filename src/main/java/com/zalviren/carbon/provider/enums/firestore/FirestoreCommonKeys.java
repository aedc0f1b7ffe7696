/*
 * Holds, as string constants, the Firestore field names that the modules share, plus the
 * collection names under the collection heading. An annotation type with source retention only
 * serves as a container: its fields are implicitly public static final compile-time constants, and
 * the annotation itself is dropped after compilation.
 */
package com.zalviren.carbon.provider.enums.firestore;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The interface common  firestore keys, which are common for all modules
 */
@Retention(RetentionPolicy.SOURCE)
public @interface FirestoreCommonKeys {
    /**
     * ID and UID are separate keys with the values "id" and "uid", so a document may carry both.
     * Use the one the stored field actually uses.
     */
    String ID = "id";
    String UID = "uid";
    String NAME = "name";
    String ONLINE = "online";
    String IMAGE = "image";
    String VIDEO = "video";
    String TIMESTAMP = "timestamp";

    String TYPING_IDS = "typing_ids";
    String MEMBER_IDS = "member_ids";
    String TYPE = "type";
    String MEMBER_UIDS = "member_uids";
    String MEETING = "meeting";

    String TEXT = "text";
    String SENDER_ID = "sender_id";
    String SENDER_UID = "sender_uid";
    String TAKEN_AT = "taken_at";
    String IS_RESPONDED = "is_responded";
    String NOT_RECEIVED_IDS = "not_received_ids";
    String MEMBER_ID = "member_id";

    String ADMIN_IDS = "admin_ids";

    String ACTION_MAP = "action_map";
    String CHAT = "chat";
    String CHAT_ID = "chat_id";
    String CONVERSATION_ID = "conversation_id";
    String CREATED_AT = "created_at";
    String DELETED_AT = "deleted_at";
    /**
     * A dot, which Firestore reads as a nested-field separator in update paths. Joining
     * ACTION_MAP, DELIMITER and a key therefore names a field inside the action map.
     */
    String DELIMITER = ".";
    String DURATION = "duration";
    String EVENT_BASED = "event_based";
    /**
     * An underscore, distinct from the dot DELIMITER. The two must not be swapped, because a dot
     * inside a Firestore field path splits it into nested fields.
     */
    String ID_DELIMITER = "_";
    String ITEM_ID = "item_id";
    String KEY_PREFIX = "asmrocks";
    String LAST_MESSAGE = "last_message";
    String LATITUDE = "latitude";
    String LIVE_STREAM_ID = "live_stream_id";
    String LOCATION = "location";
    String LONGITUDE = "longitude";
    String MESSAGES = "messages";
    String MESSAGE_ID = "message_id";
    String MUTED_USER_IDS = "muted_user_ids";
    String NOTE = "note";
    String NOT_DELETED_LIST = "not_deleted_list";
    String NOT_READ_IDS = "not_read_ids";
    String PUSH_NOTIFICATIONS = "push_notifications";
    String RELATIONS = "relations";
    String RESULT = "result";
    String SESSION_ID = "session_id";
    String SOURCE_ID = "source_id";
    String START_TIME = "start_time";
    String TARGET_ID = "target_id";
    String TIMEZONE = "timezone";
    String TIME_SOLVERS = "time_solvers";
    String UPDATED_AT = "updated_at";
    String URL = "url";
    String USER_TIMESTAMP = "user_timestamp";
    String VIDEO_CHAT = "video_chat";
    /**
     * The constant name differs from its value: the stored key is plain "status", not
     * "video_chat_status".
     */
    String VIDEO_CHAT_STATUS = "status";
    String VIDEO_ROOM_ID = "video_room_id";

    /* Collection Names */
    String EVENTS = "events";
    /**
     * In the same way, CHAT_USERS resolves to the collection "users", not "chat_users".
     */
    String CHAT_USERS = "users";
    String GROUP_CHATS = "group_chats";
    String GROUP_CHAT_MESSAGES = "group_chat_messages";
    String CONVERSATIONS = "conversations";
}
