/*
 * Static helpers that query a DynamicRealm by schema class name, not by typed models, to find
 * users, events, components and attendees, plus a wrapper for migration steps. Lookups chain
 * together. The signed-in Firebase user's uid finds a User. An event id finds its attendee
 * Component. That component's id plus a user id finds an Attendee through the nested user.id path.
 * Each chained helper returns null as soon as one link in the chain is not found. migrateAsync
 * runs one step and only logs its outcome or error, so nothing is rethrown to the caller.
 */
package com.zalviren.carbon.provider.helper

import com.google.firebase.auth.FirebaseAuth
import com.drarerex.frame.provider.helper.Logger
import com.drarerex.frame.provider.utils.ListUtils
import com.drarerex.frame.provider.utils.TextUtilsFrame
import com.drarerex.frame.provider.widget.OnAsyncGetter

import io.realm.DynamicRealm
import io.realm.DynamicRealmObject
import io.realm.RealmList

class RealmMigrationHelper {

    companion object {

        private const val TAG = "RealmMigrationHelper"

        const val KEY_ID = "id"
        const val KEY_UID = "uid"

        const val CLASS_USER = "User"
        const val CLASS_POST = "Post"

        const val KEY_INTERACTED_POST_IDS = "interactedPostIds"

        // region get reference
        @JvmStatic
        fun getObjectById(realm: DynamicRealm,
                          className: String,
                          id: Long): DynamicRealmObject? {
            // findFirst gives null when no object of className has this id, and a single object
            // even if several share it.
            return realm.where(className)
                    .equalTo(KEY_ID, id)
                    .findFirst()
        }

        @JvmStatic
        fun getCurrentUser(
            realm: DynamicRealm
        ): DynamicRealmObject? {
            // The signed-in user is read from FirebaseAuth at call time, so the result follows
            // sign-in state; with nobody signed in, no Realm query runs.
            val user = FirebaseAuth.getInstance().getCurrentUser()
            return if (user == null) {
                null
            } else getUserWithUid(realm, user.getUid())

        }

        @JvmStatic
        fun getUserWithUid(realm: DynamicRealm,
                           uid: String): DynamicRealmObject? {
            // If isNotEmpty rejects the uid, no query runs and null is returned.
            if (TextUtilsFrame.isNotEmpty(uid)) {
                return realm.where(CLASS_USER).equalTo(KEY_UID, uid).findFirst()
            }

            return null
        }

        // endregion

        /**
         * Runs the given migration step and logs its result.
         */
        @JvmStatic
        fun migrateAsync(onAsyncGetter: OnAsyncGetter<Boolean, Void>, version: Long) {
            // Throwable is caught, not just Exception, so any failure in the step is logged with
            // its version and swallowed; the caller gets no result either way.
            try {
                val result = onAsyncGetter.onGet()
                Logger.debug(TAG, "migrateAsync: version: $version result: $result")
            } catch (tr: Throwable) {
                Logger.error(TAG, "migrateAsync: error version: $version", tr)
            }
        }

        @JvmStatic
        fun prepareItemIdsListByObjectList(
            dynamicRealmObject: DynamicRealmObject,
            keyObjectList: String,
            keyIdList: String
        ) {
            // Null elements are skipped and order is kept: objects with ids 4, null, 7 give [4,
            // 7]. If isNotEmpty rejects the list, keyIdList is left as it was.
            val objectList = dynamicRealmObject.getList(keyObjectList)
            if (ListUtils.isNotEmpty(objectList)) {
                val idList = RealmList<Long>()
                objectList
                    .filterNotNull()
                    .forEach { idList.add(it.getLong(KEY_ID)) }

                // setList replaces the whole contents of keyIdList with the new ids rather than
                // appending to it.
                dynamicRealmObject.setList(keyIdList, idList)
            }
        }

        // region get attendee

        const val CLASS_EVENT = "Event"
        const val CLASS_COMPONENT = "Component"
        const val CLASS_ATTENDEE = "Attendee"

        const val KEY_EVENT_ID = "eventId"
        const val KEY_COMPONENT_ID = "componentId"
        const val KEY_USER = "user"
        /**
         * The dotted path matches on the id of the linked user object, giving "user.id".
         */
        const val KEY_ID_UNDER_USER = "$KEY_USER.$KEY_ID"

        const val KEY_TYPE_ID = "typeId"

        @JvmStatic
        fun getEventByAttendeeComponentId(realm: DynamicRealm, componentId: Long): DynamicRealmObject? {
            // Any component id works here: the component's eventId is followed to its Event, and a
            // missing component gives null.
            val component = getObjectById(realm, CLASS_COMPONENT, componentId)

            return if (component == null) {
                null
            } else {
                getObjectById(realm, CLASS_EVENT, component.getLong(KEY_EVENT_ID))
            }
        }

        @JvmStatic
        fun getMyEventAttendee(realm: DynamicRealm, eventId: Long): DynamicRealmObject? {
            // Null if nobody is signed in or no User has that uid; otherwise the user's id feeds
            // getEventAttendee.
            val currentUser = getCurrentUser(realm)

            return if (currentUser == null) {
                null
            } else {
                getEventAttendee(realm, eventId, currentUser.getLong(KEY_ID))
            }
        }

        @JvmStatic
        fun getEventAttendee(realm: DynamicRealm, eventId: Long, userId: Long): DynamicRealmObject? {
            // The event's attendee component is resolved first, so an event without one yields
            // null even if Attendee rows exist for its other components.
            val attendeeComponentOfEvent = getAttendeeComponentOfEvent(realm, eventId)

            return if (attendeeComponentOfEvent == null) {
                null
            } else {
                getComponentAttendee(realm, attendeeComponentOfEvent.getLong(KEY_ID), userId)
            }
        }

        @JvmStatic
        fun getComponentAttendee(realm: DynamicRealm, componentId: Long, userId: Long): DynamicRealmObject? {
            // Both conditions must hold, and the user is matched through the linked user object's
            // id.
            return realm.where(CLASS_ATTENDEE)
                    .equalTo(KEY_COMPONENT_ID, componentId)
                    .equalTo(KEY_ID_UNDER_USER, userId)
                    .findFirst()
        }

        @JvmStatic
        fun getAttendeeComponentOfEvent(realm: DynamicRealm, eventId: Long): DynamicRealmObject? {
            // type id 3 marks the attendee component of an event
            return realm.where(CLASS_COMPONENT)
                    .equalTo(KEY_EVENT_ID, eventId)
                    .equalTo(KEY_TYPE_ID, 3)
                    .findFirst()
        }

        @JvmStatic
        fun getMyEventAttendeeFromAnyComponentId(realm: DynamicRealm, anyComponentId: Long): DynamicRealmObject? {
            val currentUser = getCurrentUser(realm)

            return if (currentUser == null) {
                null
            } else {
                // Like getMyEventAttendee, but it starts from any component of the event instead
                // of the event id.
                getEventAttendeeFromAnyComponentId(realm, anyComponentId, currentUser.get<Long>(KEY_ID))
            }
        }

        @JvmStatic
        fun getEventAttendeeFromAnyComponentId(realm: DynamicRealm, anyComponentId: Long, userId: Long): DynamicRealmObject? {
            // Example: component 12 with eventId 5 leads to event 5's typeId-3 component, then to
            // the Attendee that has that component and this userId.
            val component = getObjectById(realm, CLASS_COMPONENT, anyComponentId)

            return if (component == null) {
                null
            } else {
                getEventAttendee(realm, component.getLong(KEY_EVENT_ID), userId)
            }
        }

        //endregion
    }

}
