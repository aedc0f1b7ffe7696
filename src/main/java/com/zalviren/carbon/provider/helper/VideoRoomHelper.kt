package com.zalviren.carbon.provider.helper

import com.google.firebase.database.DatabaseReference

object VideoRoomHelper {

    /**
     * eventId is passed as a decimal string, so 42 becomes "42". "video_room" is then passed to child
     * on that result.
     */
    fun getVideoRoomReference(
            databaseReferenceEventDependent: DatabaseReference,
            eventId: Long
    ): DatabaseReference =
            databaseReferenceEventDependent.child(eventId.toString())
                    .child("video_room")
}
