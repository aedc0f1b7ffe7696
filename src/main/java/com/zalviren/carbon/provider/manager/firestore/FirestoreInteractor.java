/*
 * Declares the Firestore-backed chat operations the app uses: users, attendees, one-to-one
 * conversations and messages, and tenant-scoped group chats. Most reads return RxJava Single or
 * Completable, while methods named Sync return a Play services Task instead. Reference getters
 * such as getConversationDocumentRef or getGroupChatMessagesCollectionRef return the Firestore
 * locations that the generic add, set and update methods write to. Methods named prepare take
 * objects that were already fetched and emit them again, one by one or as a list.
 */
package com.zalviren.carbon.provider.manager.firestore;

import androidx.annotation.Nullable;

import com.zalviren.carbon.model.chatkit.Conversation;
import com.zalviren.carbon.model.chatkit.Message;
import com.zalviren.carbon.model.chatkit.MessageStateHolder;
import com.zalviren.carbon.model.chatkit.entity.Image;
import com.zalviren.carbon.model.chatkit.entity.TimeSolver;
import com.zalviren.carbon.model.entity.GroupChatMessage;
import com.zalviren.carbon.model.entity.MiniAttendee;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.groupchat.GroupChatMessageStateHolder;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tenant is passed as a long in most methods, but as a String in createGroupChatMessage and in the
 * four-argument prepareMessage.
 */
public interface FirestoreInteractor {

    CollectionReference getGroupChatsCollectionRef(long tenant);

    CollectionReference getGroupChatMessagesCollectionRef(long tenant);

    /**
     * Returns the raw Firestore Task, so the caller chooses how to wait on or listen to the
     * update, unlike updateDocumentFieldsAsync, which returns a Completable.
     */
    Task<Void> updateDocumentFieldsSync(DocumentReference ref, Map<String, Object> fields);

    /**
     * The async variant returns a Completable, while updateUserOnlineStatus returns nothing and
     * gives the caller no completion signal.
     */
    Completable updateUserOnlineStatusAsync(boolean isOnline);

    void updateUserOnlineStatus(boolean isOnline);

    Single<Long> updateConversationTypingStatus(String id, boolean isTyping);

    <T> Task<DocumentReference> addDocumentDynamicallySync(T document, CollectionReference dbRef);

    <T> Single<String> addDocumentDynamicallyAsync(T document, CollectionReference dbRef);

    DocumentReference getGroupChatMessageDocumentRef(long id);

    /**
     * Takes only ids, a tenant, a time and a state holder, with no message body, and emits the
     * built GroupChatMessage.
     */
    Single<GroupChatMessage> createGroupChatMessage(String tenant, String conversationId, long senderId, long recipientId, long time, GroupChatMessageStateHolder stateHolder);

    Single<GroupChatMessage> prepareGroupChatMessage(GroupChatMessage message, long messageTime);

    Single<Long> getConversationReadTime(Conversation conversation);

    /**
     * Differs from the one-argument overload only by an extra long reference for a time solver
     * request, which getTimeSolver can supply.
     */
    Single<Long> getConversationReadTime(long timeSolverRequestReference, Conversation conversation);

    Single<List<GroupChatMessage>> prepareGroupChatMessages(long tenant, List<GroupChatMessage> messages);

    <T> Single<T> setDocumentWithMergeAsync(T document, DocumentReference ref);

    <T> Single<T> setDocumentWithMergeAsyncWithoutWaiting(T document, DocumentReference ref);

    <T> Task<Void> setDocumentWithMergeSync(T document, DocumentReference ref);

    Completable updateDocumentFieldsAsync(DocumentReference ref, Map<String, Object> fields);

    Completable updateDocumentFieldsAsyncWithoutWaiting(DocumentReference ref, Map<String, Object> fields);

    Single<TimeSolver> getTimeSolver();

    Single<List<User>> fetchMiniUserList(Set<Long> ids);

    Single<List<MiniAttendee>> fetchMiniAttendeeList(long tenant, Set<Long> ids);

    Single<User> getUser(long id);

    DocumentReference getUserDocumentRef(long id);

    Single<MiniAttendee> getMiniAttendee(long tenant, long attendee);

    Single<ArrayList<User>> getUsers(List<Long> userIds);

    Single<ArrayList<MiniAttendee>> getMiniAttendees(long tenant, List<Long> attendeeIds);

    CollectionReference getUsersCollectionRef();

    CollectionReference getConversationsCollectionRef();

    Single<Conversation> getConversation(String conversationId);

    /**
     * Only the first id must be non-null; the two-, three- and four-argument nullable tails of
     * these overloads let up to five participants produce one group chat id.
     */
    Single<String> getGroupChatId(Long id1, @Nullable Long id2, @Nullable Long id3);

    Single<String> getGroupChatId(Long id1, @Nullable Long id2, @Nullable Long id3, @Nullable Long id4);

    Single<String> getGroupChatId(Long id1, @Nullable Long id2, @Nullable Long id3, @Nullable Long id4, @Nullable Long id5);

    /**
     * Participants can be given as String ids or as a List of Long ids; the overloads with dataId
     * also take a username or a tag.
     */
    Single<Conversation> createConversation(String[] participantIds);

    Single<Conversation> createConversation(List<Long> participantIds);

    Single<Conversation> createConversation(String dataId, String username, String[] participantIds);

    Single<Conversation> createConversation(String tag, String dataId, List<Long> participantIds);

    Single<List<Conversation>> getConversationList(long tenant);

    /**
     * The overloads page the list with a limit, and optionally an afterTime bound, for one tenant;
     * the no-argument version takes no tenant at all.
     */
    Single<List<Conversation>> getConversationList(long tenant, int limit);

    Single<List<Conversation>> getConversationList(long tenant, long afterTime, int limit);

    Single<List<Conversation>> getConversationList();

    Single<Conversation> prepareConversation(Conversation conversation);

    Single<List<Conversation>> prepareConversationList(List<Conversation> conversationList);

    /**
     * Takes a user id together with the conversation, and emits the conversation after that user
     * joins it again.
     */
    Single<Conversation> reJoinConversation(Conversation conversation, long userId);

    /**
     * The three overloads accept an explicit time, id and user, a whole Conversation, or a user id
     * plus a Conversation.
     */
    Completable updateConversationRead(long conversationTime, String conversationId, long userId);

    Completable updateConversationRead(Conversation conversation);

    Completable updateConversationRead(long userId, Conversation conversation);

    /**
     * Emits a List rather than a single value, so callers must handle zero or several
     * conversations with the same participants.
     */
    Single<List<Conversation>> checkConversationExistsWithParticipants(List<Long> users);

    Single<List<Conversation>> checkConversationExistsWithParticipants(String[] participants);

    Single<Conversation> addParticipantListToConversation(String conversationId, List<Long> ids, List<Long> participantIds);

    Single<Conversation> addParticipantListToConversation(String conversationId, List<Long> ids, String[] participantFields);

    DocumentReference getConversationDocumentRef(String conversationId);

    CollectionReference getMessagesCollectionRef(String conversationId);

    /**
     * Text and image messages take the same conversation, participants, sender and state holder,
     * and differ only in the payload.
     */
    Single<Message> createTextMessage(String conversationId, List<Long> participantIds, long senderId, String text,
                                      MessageStateHolder stateHolder);

    Single<Message> createImageMessage(String conversationId, List<Long> participantIds, long senderId, Image image,
                                       MessageStateHolder stateHolder);

    /**
     * The two overloads differ in their flags: one marks the caller's own message, the other marks
     * image or data content and carries a tenant.
     */
    Single<Message> prepareMessage(String messageId, Message message, boolean isOwnMessage);

    Single<Message> prepareMessage(String tenant, Message message, boolean isImage, boolean isData);

    DocumentReference getMessageDocumentRef(String conversationId, String messageId);

    Single<Message> getMessage(String conversationId, String messageId);

    Single<List<Message>> getMessageList(String conversationId, long tenantId, int limit);

    Single<List<Message>> getMessageList(String conversationId, long tenantId, long afterTime, int limit);

    Completable deleteConversation(String conversationId);

    Completable deleteMessage(String conversationId, String messageId);

    Completable deleteMessageList(String conversationId, List<Message> messageList);

    /**
     * afterTime is nullable, so a null value lets the same method fetch the first page of messages
     * as well as later pages.
     */
    Single<List<GroupChatMessage>> getGroupChatMessages(Long senderId, Long recipientId, String conversationId, int limit, @Nullable Long afterTime);
}
