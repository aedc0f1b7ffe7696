/*
 * Names the return codes the server sends as String constants on an annotation type. Interface
 * fields are implicitly public static final. Because these are compile-time constants, code that
 * uses them gets the values copied in, so changing a value requires recompiling those callers.
 * SOURCE retention means the compiler drops the annotation itself from class files. The constants
 * remain available by name, as ReturnCodes.X.
 */
package com.zalviren.carbon.provider.enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ReturnCodes {

    /**
     * Success codes come first. They are digit strings of four, five, six or eight characters, so
     * compare them as whole strings, not as numbers.
     */
    String ITEM_SUCCESSFUL = "210002";
    String ITEMS_SUCCESSFUL = "21001";
    String MAPS_SUCCESSFUL = "21201";
    String IDENTIFIER_SUCCESSFUL = "21301";
    String USER_INFO_SUCCESSFUL = "2101";
    String LOGIN_AUTHENTICATED_USER = "2107";
    String CHECK_USER_GHOST_EXISTS = "2103";
    String CHECK_USER_NONE = "2104";
    String USERS_ME_SUCCESS = "2102";
    String USERS_GHOST_UPDATED = "2105";
    String USERS_CREATED_USER = "2106";
    String EVENTS_FEATURED_SUCCESS = "2302";
    String EVENTS_USER_SUCCESS = "2301";
    String SOCIAL_ACCOUNTS_SUCCESSFUL = "2307";
    String EVENT_DETAIL_SUCCESSFUL = "2303";
    String EVENT_OVERVIEW_SUCCESS = "2306";
    String EVENT_JOIN_SUCCESSFUL = "2407";
    String EVENT_JOIN_SUCCESSFUL_WITH_USER_UPDATE = "2408";
    String RESET_PASSWORD_SENT = "2113";
    String JOIN_SUCCESSFUL = "2702";
    String UN_JOIN_SUCCESSFUL = "2703";
    String SESSIONS_SUCCESSFUL = "2701";
    String TRACKS_SUCCESSFUL = "2801";
    String REVIEW_STORED = "20003";
    String ATTENDEES_SUCCESSFUL = "2413";
    String CONTACT_SUCCESSFUL = "2414";
    String BOOKMARK_SUCCESSFUL = "21002";
    String LAYER_IDENTITY_TOKEN = "24001";
    String LAYER_UPDATE_OR_CREATED_USER = "24002";
    String NOTE_SUCCESSFUL = "21003";
    String ANNOUNCEMENTS_SUCCESSFUL = "2501";
    String VERSION_CHECK_SUCCESSFUL = "20001";
    String SESSION_NOTE_SUCCESSFUL = "2704";
    String CONNECTIONS_SUCCESSFUL = "22001";
    /**
     * Two different codes, 22003 and 22005, both mean the connection already exists. A check for
     * that case has to accept both.
     */
    String CONNECTIONS_ALREADY = "22003";
    String CONNECTIONS_ALREADY_1 = "22005";
    String CONNECTIONS_ALREADY_SENT = "22002";
    String CONNECTIONS_SENT = "22004";
    String CONNECTIONS_INCOMING_OUTGOING_SUCCESSFUL = "22007";
    String CONNECTIONS_ACCEPTED = "22006";
    String CONNECTION_BOOKMARKED_SUCCESSFULLY = "22009";
    String CONNECTION_BOOKMARK_REMOVED_SUCCESSFULLY = "22010";
    String CONNECTIONS_DELETED = "22013";
    String CONNECTIONS_NOTE_REMOVED = "22011";
    String CONNECTIONS_NOTE_ADDED = "22012";
    String CONNECTIONS_REJECTED = "22014";
    String CONNECTIONS_PENDING_CANCELLED = "22015";
    String MEETING_REQUEST_SENT = "23001";
    String MEETING_ACCEPTED = "23002";
    String MEETING_ACCEPTED_ALREADY = "23003";
    String MEETING_DECLINED = "23004";
    /**
     * The three welcome codes are eight digits long, unlike the shorter codes around them.
     */
    String WELCOME_CLAIM_GHOST_USER = "20101012";
    String WELCOME_SIGN_UP = "20101011";
    String WELCOME_LOGIN = "20101013";

    /**
     * Failure and special-case codes. Some, such as 2707 and 2418, start with 2 like the success
     * codes, so a code's first digit does not tell success from failure.
     */
    String ACCOUNT_NOT_FOUND = "4203";
    String SESSION_IS_FULL = "4702";
    String SESSION_CONFLICT = "2707";
    /**
     * This value is a path-style string rather than digits. It sits beside the numeric
     * SESSION_CONFLICT as a second form of the same case.
     */
    String SESSION_CONFLICT_JSON_API = "v4/sessions#join#session_conflict";
    String EVENT_JOIN_USER_EMAIL_IS_NOT_FOUND = "2405";
    String EVENT_JOIN_UNDEFINED_PASS_TYPE = "2403";
    /**
     * A second code, 2411, for an undefined pass type, alongside 2403.
     */
    String EVENT_JOIN_UNDEFINED_PASS_TYPE_ANOTHER = "2411";
    String EVENT_JOIN_PASSPHRASE_IS_ALREADY_BEEN_USED = "2404";
    String EVENT_JOIN_ACCOUNT_IS_NOT_FOUND_IN_ATTENDEES_FOR_EVENT = "2406";
    String EVENT_JOIN_PASSPHRASE_IS_INCORRECT = "2409";
    String EVENT_JOIN_REGISTRATION_EMAIL_IS_NOT_FOUND = "2410";
    String EVENT_JOIN_ALREADY_JOINED = "2412";
    String USER_PERMISSION_ERROR = "4002";
    String USER_UNAUTHORIZED = "4001";
    String SESSION_IS_CLOSED = "2705";
    String WALL_POSTS_SUCCESSFUL = "21101";
    String WALL_LIKE_SUCCESSFUL = "21106";
    String WALL_COMMENT_POST_SUCCESSFUL = "21107";
    String WALL_COMMENT_DELETE_SUCCESSFUL = "21110";
    String USERS_VALIDATION_FAILED = "4105";
    String EVENT_NOT_FOUND = "4301";
    String CONNECTION_NOT_FOUND = "42008";
    String LOGIN_USER_NOT_FOUND = "4107";
    /**
     * Login failures use 4107 for an unknown user and 4108 for a user not registered with
     * Firebase. 4110 is a separate not-found code for Firebase users.
     */
    String LOGIN_USER_NOT_REGISTERED_FIREBASE = "4108";
    String USERS_FIREBASE_USER_NOT_FOUND = "4110";
    String ATTENDEES_EVENT_NOT_FOUND = "4404";
    String ATTENDEE_IS_BANNED = "2418";
    String VIDEO_ROOM_JOIN_BANNED = "30003";
    String VIDEO_ROOM_JOIN_FULL = "30004";
    String CURRENT_TOS_SUCCESS = "25001";
    String TOS_VERSION_SAVED = "25002";
    String USER_VALIDATION_ERROR = "4109";
}
