/*
 * Lists the string segments of Firebase Realtime Database paths as constants in a source-retained
 * annotation type, whose fields are implicitly static final. A path is built by joining the
 * segments with DELIMITER.
 */
package com.zalviren.carbon.provider.enums.realtime;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface RealtimeCommonKeys {

    /**
     * Realtime Database paths separate child keys with a slash, unlike the dot used in Firestore
     * field paths.
     */
    String DELIMITER = "/";

    /* Event Components */
    String EVENT = "event";
    String ITEM = "item";
    String WEB_ITEM = "web_item";
    String SINGLE_ITEM = "single_item";
    String USER_DEPENDENT = "user_dependent";
    String EVENT_DEPENDENT = "event_dependent";

    /* Common Items */
    String USER = "user";
    String BADGE = "badge";
    String LIVE_STREAM = "live_stream";
    String QA = "qa";
    String TRACK = "track";
    String ALL = "all";
    String REGION = "region";
    String NOTIFY_USER = "notify_user";

    /* Entities */
    String MEETING = "meeting";
    String SESSION = "session";
    String POST = "post";
    String ANNOUNCEMENT = "announcement";
    String BOARD = "board";
    String VIDEO_ROOM = "video_room";
    String CONNECTION = "connection";

    /* Data Descriptors */
    String POLLING = "polling";
    String POLL_RESULTS = "poll_results";
    /**
     * The leading dot is part of the value: ".info" is the Realtime Database's reserved location
     * for client metadata.
     */
    String INFO = ".info";
    String COMMENT = "comment";
    String SET = "set";
    String DESCRIPTION = "description";

    /* Entity Settings */
    String POST_LIKE = "post_like";
    String POST_COMMENT = "post_comment";
    String SESSION_JOIN = "session_join";
    String SESSION_RATING = "session_rating";

    /**
     * Joined under INFO with DELIMITER, this gives ".info/serverTimeOffset", the database-provided
     * estimate of the clock skew between device and server in milliseconds. It is camel case
     * because the name is reserved, not a key of this app.
     */
    String SERVER_TIME_OFFSET = "serverTimeOffset";

    String LAST_UPDATED_AT = "last_updated_at";
    String HARD_REFRESH = "hard_refresh";

    String V4 = "v4";
}
