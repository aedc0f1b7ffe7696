/*
 * Builds the values the chat code writes to and reads from Firestore. These cover document ids
 * made from a user id and a time, action entries with their dotted update keys, and new messages
 * timed with the server-aligned chat clock. It also turns query snapshots into typed objects or
 * change callbacks.
 */
package com.zalviren.carbon.provider.helper;

import androidx.annotation.Nullable;

import com.zalviren.carbon.model.chatkit.Conversation;
import com.zalviren.carbon.model.chatkit.Message;
import com.zalviren.carbon.model.entity.GroupChatMessage;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Chat documents: ids, new messages, and the per-user actions kept under
 * "actions.{userId}.{type}" as {value, taken_at}.
 */
public class FirestoreHelper {

    private static final String ACTIONS = "actions";
    private static final String VALUE = "value";
    private static final String TAKEN_AT = "taken_at";
    private static final String[] MESSAGE_TYPES = {"", "text", "image", "meeting"};

    public interface DocumentChangeListener {
        void onDocumentChange(DocumentChange documentChange);
    }

    public static String getDynamicId(long userId, long time) {
        // User 42 at time 1700 gives "42_1700".
        return userId + "_" + time;
    }

    public static String getMeetingResponsePath() {
        return "meeting.is_responded";
    }

    // region actions
    public static Map<String, Object> prepareActionForType(long userId, String type, long takenAt, Object value) {
        // Returns {type: {value, taken_at}}.
        Map<String, Object> action = new HashMap<>();
        action.put(VALUE, value);
        action.put(TAKEN_AT, takenAt);
        Map<String, Object> typed = new HashMap<>();
        typed.put(type, action);
        return typed;
    }

    public static void putActionForType(Map<String, Object> updates, long userId, String type, long takenAt, Object value) {
        // In a Firestore update a dotted key names a nested field, so only this one action is
        // replaced and the user's other actions stay.
        updates.put(ACTIONS + "." + userId + "." + type, prepareActionForType(userId, type, takenAt, value).get(type));
    }

    @Nullable
    public static Object getDesiredActionTakenAt(Conversation conversation, long userId, String type) {
        Object value = conversation.getActions();
        for (String name : new String[]{String.valueOf(userId), type, TAKEN_AT}) {
            // Each step goes one level down the actions map, by user id, then type, then taken_at;
            // a missing level or a non-map gives null. Example: {"7": {"read": {"taken_at": 5}}}
            // with user 7 and "read" gives 5L.
            value = value instanceof Map ? ((Map<?, ?>) value).get(name) : null;
        }
        // Numbers come back as long whatever their stored width, and other values are returned as
        // they are.
        return value instanceof Number ? ((Number) value).longValue() : value;
    }
    // endregion

    // region new documents

    /**
     * typeCode 1 is text, 2 an image and 3 a meeting. Every member but the sender has yet to
     * receive and read it.
     */
    public static Single<Message> createBaseMessageAsync(long senderId, int typeCode, List<Long> memberIds) {
        return Single.fromCallable(() -> {
            // The time is read once so the id and the timestamp agree.
            long now = ChatHelper.getNowForChat();
            List<Long> others = new ArrayList<>(memberIds);
            // senderId boxes to Long, so this removes the value rather than an index, and only its
            // first occurrence. Example: sender 7 with members [7, 9, 11] leaves [9, 11].
            others.remove(senderId);
            // Each list is its own copy, so a later change to one leaves the others as they are; a
            // typeCode outside the table fails the Single.
            return new Message(getDynamicId(senderId, now), senderId, MESSAGE_TYPES[typeCode], now,
                    new ArrayList<>(others), new ArrayList<>(others), new ArrayList<>(memberIds));
        });
    }

    public static Single<GroupChatMessage> createBaseGroupChatMessageAsync(String chatId, long attendeeId) {
        return Single.fromCallable(() -> new GroupChatMessage(chatId, attendeeId, ChatHelper.getNowForChat()));
    }
    // endregion

    // region reading
    @Nullable
    public static <T> T toObject(Class<T> clazz, @Nullable DocumentSnapshot documentSnapshot) {
        return documentSnapshot != null ? documentSnapshot.toObject(clazz) : null;
    }

    public static <T> List<T> getList(Class<T> clazz, QuerySnapshot querySnapshot) {
        List<T> list = new ArrayList<>();
        for (QueryDocumentSnapshot document : querySnapshot) {
            T t = toObject(clazz, document);
            // Documents that convert to null are skipped.
            if (t != null) list.add(t);
        }
        return list;
    }

    public static void initDocumentChangeList(@Nullable QuerySnapshot querySnapshot, DocumentChangeListener listener) {
        // A null snapshot gives no callbacks; otherwise each change is passed on in the snapshot's
        // order.
        if (querySnapshot == null) return;
        for (DocumentChange change : querySnapshot.getDocumentChanges()) {
            listener.onDocumentChange(change);
        }
    }
    // endregion
}
