/*
 * Runs the chat data layer on Cloud Firestore: conversations and their messages sit under a "chat"
 * root document, and event group chats sit under an "event_based" root document. Firestore Tasks
 * are wrapped in RxJava Singles and Completables. Some wrappers wait for the server with a 110
 * second timeout, and others complete as soon as the write is issued. User and attendee lookups
 * read Realm first, fetch the ids still unknown through FirestoreService, and write the results
 * back to Realm. Messages are encrypted through CryptoInteractor before they are written and
 * decrypted when prepared, and preparing also attaches member profiles and updates the current
 * user's read and received markers. Most public chains subscribe on the io scheduler and deliver
 * on the Android main thread.
 */
package com.zalviren.carbon.provider.manager.firestore;

import androidx.annotation.Nullable;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.chatkit.ChatUser;
import com.zalviren.carbon.model.chatkit.Conversation;
import com.zalviren.carbon.model.chatkit.Message;
import com.zalviren.carbon.model.chatkit.MessageStateHolder;
import com.zalviren.carbon.model.chatkit.entity.Image;
import com.zalviren.carbon.model.chatkit.entity.NotificationPusher;
import com.zalviren.carbon.model.chatkit.entity.TimeSolver;
import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.GroupChat;
import com.zalviren.carbon.model.entity.GroupChatMessage;
import com.zalviren.carbon.model.entity.Meeting;
import com.zalviren.carbon.model.entity.MiniAttendee;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.entity.jsonapi.MiniAttendeeJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.UserJsonApi;
import com.zalviren.carbon.model.groupchat.GroupChatMessageStateHolder;
import com.zalviren.carbon.model.response.CarbonArrayDocument;
import com.zalviren.carbon.provider.helper.AttendeeHelper;
import com.zalviren.carbon.provider.helper.ChatHelper;
import com.zalviren.carbon.provider.helper.ChatUserHelper;
import com.zalviren.carbon.provider.helper.EventHelper;
import com.zalviren.carbon.provider.helper.FirestoreHelper;
import com.zalviren.carbon.provider.helper.UserHelper;
import com.zalviren.carbon.provider.manager.firestore.crypto.CryptoInteractor;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.network.interactor.user.UserInteractor;
import com.zalviren.carbon.provider.network.service.FirestoreService;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.SetOptions;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.utils.DateHelper;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.provider.widget.AsyncGetterDefaults;
import com.drarerex.frame.provider.widget.OnAsyncGetter;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/**
 * Holds only its three injected collaborators. The Firestore instance, the current user and the
 * is_developing and is_bypass flags are looked up from FirebaseFirestore, SessionManager and app
 * resources on each call, so a change of session is picked up without a new instance.
 */
public class FirestoreInteractorImpl implements FirestoreInteractor {

    private static final String TAG = "FirestoreInteractorImpl";

    /**
     * Source of the network service used to fetch user and attendee lists for ids that Realm
     * cannot resolve; it is flatMapped again for every fetch.
     */
    private final Single<FirestoreService> firestoreServiceSingle;
    private final UserInteractor userInteractor;
    /**
     * Encrypts direct and group chat messages before they are written and decrypts them while they
     * are prepared for the caller.
     */
    private final CryptoInteractor cryptoInteractor;

    public FirestoreInteractorImpl(Single<FirestoreService> firestoreServiceSingle, UserInteractor userInteractor, CryptoInteractor cryptoInteractor) {
        this.firestoreServiceSingle = firestoreServiceSingle;
        this.userInteractor = userInteractor;
        this.cryptoInteractor = cryptoInteractor;
        // setLoggingEnabled is static, so the is_developing flag of the most recently created
        // instance decides Firestore client logging for the whole process.
        FirebaseFirestore.setLoggingEnabled(ResourceHelper.getBoolean(R.bool.is_developing));
    }

    @Override
    public <T> Single<String> addDocumentDynamicallyAsync(T object, CollectionReference collectionReference) {
        // Nothing is written until the Single is subscribed, and each subscription adds one more
        // document. The Single emits only the id that Firestore generated, not the stored object.
        return Single.create(emitter -> {
            addDocumentDynamicallySync(object, collectionReference)
                    .addOnSuccessListener(documentReference -> {
                        Logger.log(TAG, "onSuccess() called with: documentReference = [" + documentReference.toString() + "]");
                        emitter.onSuccess(documentReference.getId());
                    })
                    .addOnFailureListener(e -> {
                        Logger.error(TAG, "onFailure: ", e);
                        emitter.onError(e);
                    });
        });
    }

    @Override
    public <T> Task<DocumentReference> addDocumentDynamicallySync(T object, CollectionReference collectionReference) {
        // Firestore picks the new document id; the returned Task completes when the server accepts
        // the write.
        return collectionReference.add(object);
    }

    @Override
    public Single<Conversation> addParticipantListToConversation(String conversationId, List<Long> memberIds, List<Long> addedIds) {
        // Rewrites membership in one awaited update. member_ids becomes memberIds followed by
        // addedIds, member_uids is rebuilt from those users, and each added id gets an "added"
        // action, all at the same timestamp. Duplicates between the two lists are kept. Once the
        // update succeeds, the conversation is read back and prepared, so the result reflects the
        // server document rather than local state. ChatHelper.correctServerDiffAsync completes
        // before the reference is taken, so getNowForChat is read only after it.
        return ChatHelper.correctServerDiffAsync().andThen(Single.just(getConversationDocumentRef(conversationId)))
                .flatMapCompletable(conversationDocumentReference -> {
                    // Copied so the caller's memberIds list stays untouched when the added ids are
                    // appended.
                    List<Long> allMemberIds = ListUtils.copyList(memberIds, Long.class);
                    allMemberIds.addAll(addedIds);
                    // getUsers fills unknown ids with placeholder users and turns failures into an
                    // empty list, so this step does not fail on a missing profile.
                    return getUsers(allMemberIds)
                            .flatMap(ChatHelper::getMemberUids)
                            .flatMapCompletable(memberUids -> {
                                long now = ChatHelper.getNowForChat();
                                Map<String, Object> updates = new HashMap<>();
                                for (Long id : addedIds) {
                                    // All added members share the same "added" time. For example,
                                    // adding ids 4 and 9 at time 1500 records two actions, both
                                    // stamped 1500.
                                    FirestoreHelper.putActionForType(updates, id, "added", now, true);
                                }
                                updates.put("member_ids", allMemberIds);
                                updates.put("member_uids", memberUids);
                                updates.put("updated_at", now);
                                return updateDocumentFieldsAsync(conversationDocumentReference, updates);
                            });
                })
                .andThen(getConversation(conversationId));
    }

    @Override
    public Single<Conversation> addParticipantListToConversation(String conversationId, List<Long> memberIds, String[] addedIds) {
        // String ids are converted through ListUtils.toLongList, then the List<Long> overload does
        // the work.
        return addParticipantListToConversation(conversationId, memberIds, ListUtils.toLongList(addedIds));
    }

    @Override
    public Single<List<Conversation>> checkConversationExistsWithParticipants(List<Long> memberIds) {
        // With no other members there is nothing to match, so an empty list is returned without
        // reading the session or Firestore.
        if (ListUtils.isEmpty(memberIds)) {
            return Single.just(new ArrayList<>());
        }
        // The session user is read at subscription time inside fromCallable, so a failure there,
        // such as a null user, reaches subscribers as an error instead of being thrown from this
        // call.
        return Single.fromCallable(this::getCurrentUser)
                .flatMap(currentUser -> {
                    long currentUserId = currentUser.getId();
                    // The current user is appended last, the same position createConversation
                    // gives it, before the ids are resolved to uids.
                    List<Long> allUserIds = ListUtils.copyList(memberIds, Long.class);
                    allUserIds.add(currentUserId);

                    return Single.just(allUserIds);
                })
                .flatMap(this::getUsers)
                .flatMap(ChatHelper::getMemberUids)
                .flatMap(memberUids -> Single.just(getConversationsCollectionRef()
                        .whereEqualTo("member_uids", memberUids)
                        .orderBy("updated_at", Query.Direction.DESCENDING)
                        .limit(1L)))
                .flatMap(query -> getListFromQuery(Conversation.class, query))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<Conversation>> checkConversationExistsWithParticipants(String[] participantIds) {
        return checkConversationExistsWithParticipants(ListUtils.toLongList(participantIds));
    }

    @Override
    public Single<Conversation> createConversation(List<Long> memberIds) {
        // The default name is "Chat - " followed by the current time as formatted by DateHelper,
        // and the image URL is empty.
        String name = "Chat - " + DateHelper.getNowFormatted();
        String imageUrl = "";
        return createConversation(name, imageUrl, memberIds);
    }

    @Override
    public Single<Conversation> createConversation(String[] participantIds) {
        String conversationName = "Chat - " + DateHelper.getNowFormatted();
        String image = "";
        return createConversation(conversationName, image, participantIds);
    }

    @Override
    public Single<Conversation> createConversation(String name, String imageUrl, String[] participantIds) {
        return Single.<List<Long>>create(emitter -> {
            // An empty or missing array is rejected before parsing. A non-numeric id makes
            // Long.parseLong throw inside Single.create, and RxJava delivers that as an error of
            // the Single.
            if (ListUtils.isEmptyArray(participantIds)) {
                emitter.onError(new RuntimeException("Participant list can not be empty"));
                return;
            }
            List<Long> memberIds = new ArrayList<>();
            for (String participantId : participantIds) {
                memberIds.add(Long.parseLong(participantId));
            }
            emitter.onSuccess(memberIds);
        }).flatMap(memberIds -> createConversation(name, imageUrl, memberIds));
    }

    @Override
    public Single<Conversation> createConversation(String name, String imageUrl, List<Long> memberIds) {
        // The check runs before the current user is added, so at least one other member is
        // required; the current user alone cannot start a conversation.
        if (ListUtils.isEmpty(memberIds)) {
            return Single.error(new RuntimeException("Participant list can not be empty"));
        }
        return Single.fromCallable(this::getCurrentUser)
                .flatMap(currentUser -> {
                    long currentUserId = currentUser.getId();
                    // The current user is appended to the caller's list in place, so memberIds
                    // must be modifiable and the caller sees the added id. That same list object
                    // then becomes the conversation's member ids.
                    memberIds.add(currentUserId);
                    return ChatHelper.correctServerDiffAsync().andThen(getUsers(memberIds))
                            .flatMap(ChatHelper::getMemberUids)
                            .flatMap(memberUids -> {
                                long now = ChatHelper.getNowForChat();
                                Conversation conversation = new Conversation();
                                // The document id is derived from the creator's id and the
                                // creation time, and the same value is used as the Firestore key
                                // when the conversation is written below.
                                conversation.setId(FirestoreHelper.getDynamicId(currentUserId, now));
                                conversation.setName(name);
                                conversation.setImage(new Image(imageUrl));
                                conversation.setMemberIds(memberIds);
                                // The creator is the only admin, and createdAt and updatedAt share
                                // one timestamp, so a new conversation sorts by its creation time.
                                conversation.setAdminIds(Collections.singletonList(currentUserId));
                                conversation.setCreatedAt(now);
                                conversation.setUpdatedAt(now);
                                conversation.setMemberUids(memberUids);

                                return Single.just(conversation);
                            });
                })
                .flatMap(conversation -> setDocumentWithMergeAsync(conversation, getConversationDocumentRef(conversation.getId())))
                .flatMap(this::prepareConversation)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<GroupChatMessage> createGroupChatMessage(String chatId, String text, long userId, long senderId, long eventId, GroupChatMessageStateHolder stateHolder) {
        // The base message is built for chatId and userId and given the plain text. The private
        // overload then encrypts, writes and decrypts it, and it receives senderId in the position
        // it uses as the current user for the crypto calls.
        return FirestoreHelper.createBaseGroupChatMessageAsync(chatId, userId)
                .flatMap(groupChatMessage -> {
                    groupChatMessage.setBody(text);
                    return Single.just(groupChatMessage);
                })
                .flatMap(groupChatMessage -> createGroupChatMessage(groupChatMessage, senderId, eventId, stateHolder));
    }

    @Override
    public Single<Message> createImageMessage(String conversationId, List<Long> memberIds, long senderId, Image image, MessageStateHolder stateHolder) {
        // The state holder receives the plain message before it is encrypted and written.
        // onErrorResumeNext hands every error in the chain, including one from building the base
        // message or from the state holder's own callback, to stateHolder.onMessageErrorAsync, and
        // the Single that callback returns becomes the result.
        return FirestoreHelper.createBaseMessageAsync(senderId, 2, memberIds)
                .flatMap(message -> {
                    message.setImage(image);
                    return Single.just(message);
                })
                .flatMap(stateHolder::onMessageCreatedAsync)
                .flatMap(message -> createMessage(conversationId, memberIds, message))
                .onErrorResumeNext(stateHolder::onMessageErrorAsync);
    }

    @Override
    public Single<Message> createTextMessage(String conversationId, List<Long> memberIds, long senderId, String text, MessageStateHolder stateHolder) {
        // Same flow as createImageMessage, with text set on the base message instead of an image.
        return FirestoreHelper.createBaseMessageAsync(senderId, 1, memberIds)
                .flatMap(message -> {
                    message.setText(text);
                    return Single.just(message);
                })
                .flatMap(stateHolder::onMessageCreatedAsync)
                .flatMap(message -> createMessage(conversationId, memberIds, message))
                .onErrorResumeNext(stateHolder::onMessageErrorAsync);
    }

    @Override
    public Completable deleteConversation(String conversationId) {
        // Deleting a conversation only records a "deleted" action for the current user and moves
        // updated_at. The conversation and its messages stay in Firestore. ignoreElement drops the
        // timestamp that updateConversationDeleted emits.
        return updateConversationDeleted(conversationId).ignoreElement()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable deleteMessage(String conversationId, String messageId) {
        // The message is marked deleted for the current user, and the conversation's updated_at is
        // then set to that same deletion time, so lists ordered by updated_at pick up the change.
        return updateMessageDeleted(conversationId, messageId)
                .flatMapCompletable(deletedAt -> updateConversationUpdatedAt(conversationId, deletedAt).ignoreElement())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Completable deleteMessageList(String conversationId, List<Message> messageList) {
        // Each message goes through deleteMessage, which also moves the conversation's updated_at.
        // A list of n messages therefore issues n message updates and n conversation updates.
        if (ListUtils.isNotEmpty(messageList)) {
            List<Single<Boolean>> deleteMessageSingleList = new ArrayList<>();
            for (Message message : messageList) {
                Single<Boolean> deleteMessageSingle = deleteMessage(conversationId, message.getId())
                        .toSingleDefault(true);
                deleteMessageSingleList.add(deleteMessageSingle);
            }

            // zip subscribes to all deletes together, completes once each has emitted true, and
            // fails on the first error. The empty case is handled below because zip over no
            // sources would not emit.
            return Single.zip(deleteMessageSingleList, objects -> true)
                    .ignoreElement();
        }

        return Completable.complete();
    }

    @Override
    public Single<List<MiniAttendee>> fetchMiniAttendeeList(long eventId, Set<Long> unknownIdSet) {
        // Nothing unknown means no network request and no Realm write.
        if (ListUtils.isEmpty(unknownIdSet)) {
            return Single.just(new ArrayList<>());
        }
        // The ids are sorted through a TreeSet before EventHelper.prepareUnknownIds turns them
        // into the id string, so the same set always yields the same ordering in the request.
        return Single.fromCallable(() -> new TreeSet<>(unknownIdSet))
                .flatMap(sortedSet -> firestoreServiceSingle
                        .flatMap(firestoreService -> getWholeMiniAttendeeListJsonApi(eventId, EventHelper.prepareUnknownIds(sortedSet)))
                ).flatMap(miniAttendeeListJsonApi -> {
                    // userList starts empty and is handed to MiniAttendee.fromJsonApi. Any users
                    // it holds afterwards are merged with local data through
                    // UserHelper.updateMiniUserListFromLocal and written to Realm synchronously,
                    // before the attendees are returned.
                    List<User> userList = new ArrayList<>();
                    return Single.just(MiniAttendee.fromJsonApi(miniAttendeeListJsonApi, "event", userList, eventId))
                            .flatMap(miniAttendeeList -> {
                                if (ListUtils.isNotEmpty(userList)) {
                                    UserHelper.updateMiniUserListFromLocal(userList);
                                    RealmInteractorImpl.copyToRealmOrUpdateSync(userList);
                                }
                                return Single.just(miniAttendeeList);
                            });
                })
                .flatMap(RealmInteractorImpl::copyToRealmOrUpdateAsync)
                .onErrorResumeNext(throwable -> {
                    Logger.error(TAG, "fetchMiniAttendeeList: ", throwable);
                    return Single.just(new ArrayList<>());
                });
    }

    @Override
    public Single<List<User>> fetchMiniUserList(Set<Long> unknownIdSet) {
        if (ListUtils.isEmpty(unknownIdSet)) {
            return Single.just(new ArrayList<>());
        }
        // Here the ids are not sorted first and errors pass through to the caller; getUsers, which
        // calls this, is the place where errors become an empty list. Fetched users are merged
        // with local connection details before being written to Realm.
        return firestoreServiceSingle.flatMap(firestoreService -> getWholeMiniUserListJsonApi(EventHelper.prepareUnknownIds(unknownIdSet)))
                .flatMap(units -> Single.just(User.fromJsonApi(units)))
                .flatMap(users -> {
                    if (ListUtils.isNotEmpty(users)) {
                        UserHelper.updateConnectionDetailFromLocal(users);
                        RealmInteractorImpl.copyToRealmOrUpdateSync(users);
                    }
                    return Single.just(users);
                });
    }

    /**
     * Each member id is resolved to a ChatUser through getChatUser, which fills the name and
     * avatar from getUser. zip runs the lookups together and keeps the order of memberIds, and one
     * failed lookup fails the whole list. memberIds must not be null, because size() is read
     * before any Single exists.
     */
    public Single<ArrayList<ChatUser>> getChatUsers(List<Long> memberIds) {
        List<Single<ChatUser>> chatUserListSingle = new ArrayList<>();
        for (int i = 0, size = memberIds.size(); i < size; i++) {
            Single<ChatUser> chatUserSingle = getChatUser(memberIds.get(i));
            chatUserListSingle.add(chatUserSingle);
        }

        if (ListUtils.isNotEmpty(chatUserListSingle)) {
            return Single.zip(chatUserListSingle, objects -> {
                ArrayList<ChatUser> chatUserList = new ArrayList<>();
                for (Object object : objects) {
                    // Only ChatUser results are copied into the typed list.
                    if (object instanceof ChatUser) {
                        chatUserList.add((ChatUser) object);
                    }
                }

                return chatUserList;
            });
        }

        // The empty case returns at once because zip over no sources would not emit an empty list.
        return Single.just(new ArrayList<>());
    }

    @Override
    public Single<Conversation> getConversation(String conversationId) {
        // This is a one-time read, not a listener. A document that FirestoreHelper cannot convert
        // ends in a NullPointerException error, and a converted one gets its members, unread count
        // and last message filled by prepareConversation.
        return getObjectFromDocumentAsync(Conversation.class, getConversationDocumentRef(conversationId))
                .flatMap(conversation -> prepareConversation(conversation)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public DocumentReference getConversationDocumentRef(String conversationId) {
        // Path: root document, then "conversations", then the conversation id; messages live one
        // level deeper under "messages".
        return getConversationsCollectionRef().document(conversationId);
    }

    @Override
    public Single<List<Conversation>> getConversationList() {
        // The session user is read synchronously. If SessionManager returns no user, getId throws
        // here, before any Single is returned.
        long currentUserId = getCurrentUser().getId();
        return getConversationList(currentUserId);
    }

    @Override
    public Single<List<Conversation>> getConversationList(long userId) {
        // Long.MAX_VALUE as the upper bound admits every updated_at, so this loads the newest 10
        // conversations visible to the user.
        return getConversationList(userId, Long.MAX_VALUE, 10);
    }

    @Override
    public Single<List<Conversation>> getConversationList(long userId, long maxUpdatedAt, int limit) {
        // The recursive fetch delivers on the main thread, so observeOn switches back to io for
        // the per-conversation preparation, then to main for the caller.
        return getConversationListRecursive(new ArrayList<>(), userId, maxUpdatedAt, limit)
                .observeOn(Schedulers.io())
                .flatMap(this::prepareConversationList)
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<Conversation>> getConversationList(long userId, int limit) {
        return getConversationList(userId, Long.MAX_VALUE, limit);
    }

    @Override
    public Single<Long> getConversationReadTime(long currentUserId, Conversation conversation) {
        return Single.fromCallable(() -> {
            // The read action's time is stored as a Long. A missing action gives 0, which is below
            // any real updated_at, so prepareConversation counts the conversation as unread.
            Long readTime = (Long) FirestoreHelper.getDesiredActionTakenAt(conversation, currentUserId, "read");

            return readTime != null ? readTime : 0L;
        });
    }

    @Override
    public Single<Long> getConversationReadTime(Conversation conversation) {
        return getConversationReadTime(getCurrentUser().getId(), conversation);
    }

    @Override
    public CollectionReference getConversationsCollectionRef() {
        // The conversations collection sits under the "chat" document of the configurable root
        // collection.
        return getRootDocumentRef().collection("conversations");
    }

    @Override
    public Single<String> getGroupChatId(Long eventLongId, @Nullable Long sessionLongId, @Nullable Long liveStreamLongId) {
        return getGroupChatId(eventLongId, sessionLongId, liveStreamLongId, null);
    }

    @Override
    public Single<String> getGroupChatId(Long eventLongId, @Nullable Long sessionLongId, @Nullable Long liveStreamLongId, @Nullable Long itemLongId) {
        return getGroupChatId(eventLongId, sessionLongId, liveStreamLongId, itemLongId, null);
    }

    /**
     * One query is built on the event's group_chats collection. The first positive id, checked in
     * the order session, item, video room, picks the relations field to match; failing all three,
     * the live stream field is matched with liveStreamLongId exactly as given, even null. For
     * example, session null, item 42 and video room 7 filter on relations.item_id == 42 only.
     */
    @Override
    public Single<String> getGroupChatId(Long eventLongId, @Nullable Long sessionLongId, @Nullable Long liveStreamLongId, @Nullable Long itemLongId, @Nullable Long videoRoomLongId) {
        return Single.fromCallable(() -> {
            Query query =
                    getGroupChatsCollectionRef(eventLongId);
            // The first given relation id decides which chat is looked up
            if (sessionLongId != null && sessionLongId > 0L) {
                query = query.whereEqualTo(getSessionChatPath(), sessionLongId);
            } else if (itemLongId != null && itemLongId > 0L) {
                query = query.whereEqualTo(getItemChatPath(), itemLongId);
            } else if (videoRoomLongId != null && videoRoomLongId > 0L) {
                query = query.whereEqualTo(getVideoRoomChatPath(), videoRoomLongId);
            } else {
                query = query.whereEqualTo(getLiveStreamChatPath(), liveStreamLongId);
            }

            // Only one chat is fetched. With no explicit order, Firestore returns the match with
            // the lowest document id.
            return query.limit(1);
        })
                .flatMap(query -> getListFromQuery(GroupChat.class, query))
                .map(groupChatList -> {
                    // An empty result makes get(0) throw IndexOutOfBoundsException inside map, and
                    // that reaches subscribers as an error.
                    GroupChat groupChat = groupChatList.get(0);
                    return groupChat.getChatId();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public CollectionReference getGroupChatMessagesCollectionRef(long eventLongId) {
        // Event data lives under the "event_based" document: "events", then the event id, then
        // "group_chat_messages" or "group_chats".
        return getEventDocumentRef(eventLongId).collection("group_chat_messages");
    }

    @Override
    public CollectionReference getGroupChatsCollectionRef(long eventLongId) {
        return getEventDocumentRef(eventLongId).collection("group_chats");
    }

    @Override
    public DocumentReference getGroupChatMessageDocumentRef(long eventLongId) {
        // document() with no argument makes a reference with a new random id on each call and
        // writes nothing. The caller must keep the returned reference if the stamped id and the
        // later write are to match.
        return getGroupChatMessagesCollectionRef(eventLongId).document();
    }

    @Override
    public Single<List<GroupChatMessage>> getGroupChatMessages(Long eventId, Long currentUserId, String chatId, int pageLimit, @Nullable Long createdBefore) {
        // Fetches one page of the chat's messages whose deleted_at equals -1, newest first, with
        // at most pageLimit messages. Passing the created_at of the oldest message already shown
        // as createdBefore yields the next older page.
        Query query = getGroupChatMessagesCollectionRef(eventId)
                .whereEqualTo("chat_id", chatId)
                .whereEqualTo("deleted_at", -1)
                .orderBy("created_at", Query.Direction.DESCENDING)
                .limit(pageLimit);

        if (createdBefore != null) {
            // The range filter is on the same field as the orderBy, and query builder order does
            // not matter, so adding it after limit still yields a bounded page.
            query = query.whereLessThan("created_at", createdBefore);
        }

        return getListFromQuery(GroupChatMessage.class, query)
                .flatMap(groupChatMessageList -> {
                    // Fetched newest first, returned oldest first
                    Collections.reverse(groupChatMessageList);
                    List<Single<GroupChatMessage>> decryptedGroupChatMessageList = new ArrayList<>();
                    for (GroupChatMessage groupChatMessage : groupChatMessageList) {
                        decryptedGroupChatMessageList.add(cryptoInteractor.decryptGroupChatMessage(groupChatMessage, currentUserId));
                    }

                    // concat decrypts one message at a time in list order, so the oldest-first
                    // order set above is kept. A single decryption error fails the whole page.
                    return Single.concat(decryptedGroupChatMessageList).toList();
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<Message> getMessage(String conversationId, String messageId) {
        return getObjectFromDocumentAsync(Message.class, getMessageDocumentRef(conversationId, messageId))
                .flatMap(message -> {
                    // The deleted check runs for the current session user, and a message hidden
                    // for that user comes back as a NullPointerException error rather than an
                    // empty value.
                    if (message.isNotDeleted(getCurrentUser().getId())) {
                        return prepareMessage(conversationId, message);
                    } else {
                        return Single.error(new NullPointerException("message with id: " + messageId + " is deleted"));
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public DocumentReference getMessageDocumentRef(String conversationId, String messageId) {
        return getMessagesCollectionRef(conversationId).document(messageId);
    }

    @Override
    public Single<List<Message>> getMessageList(String conversationId, long maxCreatedAt, int limit) {
        // A lower bound of 0 lets every message with a positive created_at through.
        return getMessageList(conversationId, maxCreatedAt, 0L, limit);
    }

    @Override
    public Single<List<Message>> getMessageList(String conversationId, long maxCreatedAt, long minCreatedAt, int limit) {
        Logger.log(TAG, "getMessageList() called with: conversationId = [" + conversationId + "], maxCreatedAt = [" + maxCreatedAt + "], limit = [" + limit + "]");
        // The recursive fetch ends on the main thread, so observeOn moves back to io before the
        // messages are prepared and decrypted.
        return getMessageListRecursive(new ArrayList<>(), conversationId, maxCreatedAt, minCreatedAt, limit)
                .observeOn(Schedulers.io())
                .flatMap(messageList -> prepareMessageList(conversationId, messageList))
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public CollectionReference getMessagesCollectionRef(String conversationId) {
        return getConversationDocumentRef(conversationId).collection("messages");
    }

    @Override
    public Single<MiniAttendee> getMiniAttendee(long eventId, long attendeeId) {
        return getMiniAttendees(eventId, Collections.singletonList(attendeeId))
                .flatMap(miniAttendeeList -> {
                    // getMiniAttendees adds a placeholder for each id it cannot resolve. An empty
                    // list here therefore means the lookup failed and was turned into an empty
                    // list, which becomes a NullPointerException error.
                    if (ListUtils.isEmpty(miniAttendeeList)) {
                        return Single.error(new NullPointerException("Couldn't fetch unknown mini attendee by attendeeId: " + attendeeId));
                    }
                    return Single.just(miniAttendeeList.get(0));
                });
    }

    @Override
    public Single<ArrayList<MiniAttendee>> getMiniAttendees(long eventId, List<Long> attendeeIds) {

        // Resolution is split between two getters handed to EventHelper.prepareItemList. The first
        // resolves one id from Realm; the second fetches a set of ids over the network through
        // fetchMiniAttendeeList, which also stores what it gets.
        return RealmInteractorImpl.getRealmInstance()
                .flatMap(realm -> EventHelper.prepareItemList(attendeeIds, new OnAsyncGetter<MiniAttendee, Long>() {
                    @Override
                    public MiniAttendee onGet(Long attendeeId) {
                        // An Attendee whose user is in Realm yields a fresh MiniAttendee built
                        // from the ids. Otherwise a stored MiniAttendee is used, but only if its
                        // user is also stored. Returning null leaves the id unresolved locally.
                        Attendee attendee = AttendeeHelper.getAttendee(realm, attendeeId);
                        if (attendee != null) {
                            long userId = attendee.getUser().getId();
                            User user = UserHelper.getUser(realm, userId);
                            if (user != null) {

                                return AttendeeHelper.prepareEventMiniAttendee(eventId, attendee.getId(), user.getId());
                            }
                        }

                        MiniAttendee miniAttendee = AttendeeHelper.getMiniAttendee(realm, attendeeId);
                        if (miniAttendee != null && UserHelper.getUser(realm, miniAttendee.getUserId()) != null) {
                            return miniAttendee;
                        }

                        return null;
                    }
                }, new OnAsyncGetter<Single<List<MiniAttendee>>, Set<Long>>() {
                    @Override
                    public Single<List<MiniAttendee>> onGet(Set<Long> unknownIdSet) {
                        return fetchMiniAttendeeList(eventId, unknownIdSet);
                    }
                }))
                .flatMap(miniAttendeeList -> {
                    // Ids are matched through MiniAttendee.getId. Because this is a set, a
                    // duplicate in attendeeIds gets at most one placeholder.
                    Set<Long> unknownAttendeeIdList = new HashSet<>(attendeeIds);
                    for (MiniAttendee miniAttendee : miniAttendeeList) {
                        unknownAttendeeIdList.remove(miniAttendee.getId());
                    }

                    // Attendees that could not be resolved get a placeholder without a user
                    for (Long unknownAttendeeId : unknownAttendeeIdList) {
                        long unknownAttendeeUserId = -1L;
                        miniAttendeeList.add(AttendeeHelper.prepareEventMiniAttendee(eventId, unknownAttendeeId, unknownAttendeeUserId));
                    }

                    return Single.just(miniAttendeeList);
                }).onErrorResumeNext(throwable -> {
                    Logger.error(TAG, "getMiniAttendees: ", throwable);
                    return Single.just(new ArrayList<>());
                });
    }

    @Override
    public Single<TimeSolver> getTimeSolver() {
        // Writes the device's current UTC time into the session user's time_solvers document,
        // keyed by the user's uid, and then reads that document back. The write is a merge, so
        // other fields of the stored document survive and come back in the result.
        return Single.<DocumentReference>create(emitter -> {
            try {
                String id = getCurrentUser().getUid();
                // An empty uid is reported as a NullPointerException error. The try block also
                // turns any exception from the session lookup into an error of the Single.
                if (TextUtilsFrame.isNotEmpty(id)) {
                    DocumentReference timeSolverDocument = getTimeSolverDocumentRef(id);
                    emitter.onSuccess(timeSolverDocument);
                } else {
                    NullPointerException exception = new NullPointerException("uid is null");
                    Logger.error(TAG, "getTimeSolver: subscribe: ", exception);
                    emitter.onError(exception);
                }
            } catch (Exception exception) {
                Logger.error(TAG, "getTimeSolver: subscribe: ", exception);
                emitter.onError(exception);
            }
        })
                .flatMap(timeSolverDocument -> Completable.create(emitter -> {
                    TimeSolver timeSolver = new TimeSolver();
                    timeSolver.setUserTimestamp(DateHelper.nowInTimezone("Etc/UTC"));

                    setDocumentWithMergeSync(timeSolver, timeSolverDocument)
                            .addOnSuccessListener(aVoid -> emitter.onComplete())
                            .addOnFailureListener(emitter::onError);
                })
                        .timeout(110L, TimeUnit.SECONDS)
                        .andThen(getObjectFromDocumentAsync(TimeSolver.class, timeSolverDocument)));
    }

    @Override
    public Single<User> getUser(long userId) {
        // getUsers replaces every id it cannot resolve with an unknown-user placeholder. An empty
        // list here therefore only follows a failure inside getUsers, and it is reported as a
        // NullPointerException error.
        return getUsers(Collections.singletonList(userId))
                .flatMap(userList -> {
                    if (ListUtils.isEmpty(userList)) {
                        return Single.error(new NullPointerException("Couldn't fetch unknown user by id: " + userId));
                    }
                    return Single.just(userList.get(0));
                });
    }

    @Override
    public DocumentReference getUserDocumentRef(long userId) {
        // User documents are keyed by the decimal string of the numeric id, so user 17 lives at
        // "users/17".
        return getUsersCollectionRef().document(String.valueOf(userId));
    }

    @Override
    public Single<ArrayList<User>> getUsers(List<Long> userIds) {

        // Realm-first lookup: ids that UserHelper.getUser finds locally are used as they are.
        // EventHelper.prepareItemList hands a set of ids to fetchMiniUserList, which fetches them
        // and also writes them to Realm for later lookups.
        return RealmInteractorImpl.getRealmInstance()
                .flatMap(realm -> EventHelper.prepareItemList(userIds, new OnAsyncGetter<User, Long>() {
                    @Override
                    public User onGet(Long id) {
                        return UserHelper.getUser(realm, id);
                    }
                }, new OnAsyncGetter<Single<List<User>>, Set<Long>>() {
                    @Override
                    public Single<List<User>> onGet(Set<Long> unknownIdSet) {
                        return fetchMiniUserList(unknownIdSet);
                    }
                }))
                .flatMap(userList -> {
                    // Every requested id missing from the result gets User.getUnknownUser, and the
                    // set collapses duplicates. For example, requesting [1, 2, 2, 3] when only
                    // users 1 and 3 come back adds one placeholder, for id 2.
                    Set<Long> unknownUserIdList = new HashSet<>(userIds);
                    for (User user : userList) {
                        unknownUserIdList.remove(user.getId());
                    }

                    for (Long unknownUserId : unknownUserIdList) {
                        userList.add(User.getUnknownUser(unknownUserId));
                    }

                    return Single.just(userList);
                }).onErrorResumeNext(throwable -> {
                    Logger.error(TAG, "getUsers: ", throwable);
                    return Single.just(new ArrayList<>());
                });
    }

    @Override
    public CollectionReference getUsersCollectionRef() {
        return getRootDocumentRef().collection("users");
    }

    @Override
    public Single<Conversation> prepareConversation(Conversation conversation) {
        // Members are filled first. Then the current user's read time decides the unread count,
        // and the last message is prepared.
        return getChatUsers(conversation.getMemberIds())
                .flatMap(chatUserList -> {
                    conversation.setMembers(chatUserList);
                    return Single.just(conversation);
                })
                .flatMap(readyConversation -> getConversationReadTime(readyConversation)
                        .flatMap(readTime -> {
                            Message lastMessage = readyConversation.getLastMessage();
                            // A last message that is deleted for the current user is cleared, and
                            // the unread count is left untouched.
                            if (lastMessage != null && !lastMessage.isNotDeleted(getCurrentUser().getId())) {
                                readyConversation.setLastMessage(null);
                                return Single.just(readyConversation);
                            }
                            if (lastMessage != null) {
                                // The read time is compared against the conversation's updated_at,
                                // not the message time. With readTime 1000 and updatedAt 1500, a
                                // stored count of 2 becomes 3; with readTime 1500 or later, the
                                // count is reset to 0.
                                if (readTime < conversation.getUpdatedAt()) {
                                    readyConversation.setUnreadCount(readyConversation.getUnreadCount() + 1);
                                } else {
                                    readyConversation.setUnreadCount(0);
                                }

                                // This two-argument prepareMessage runs with isVisible false, so
                                // it can mark the last message received but never read. Decryption
                                // also happens inside it.
                                return prepareMessage(readyConversation.getId(), lastMessage)
                                        .flatMap(recentMessage -> {
                                            readyConversation.setLastMessage(recentMessage);

                                            return Single.just(readyConversation);
                                        });
                            }

                            return Single.just(readyConversation);
                        })
                ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<Conversation>> prepareConversationList(List<Conversation> conversationList) {
        // The callable hands over the list only at subscription time. The per-conversation Singles
        // are built here but none runs until zip subscribes to them below, after the single
        // getUsers call for all members has finished. This lets the member lookups inside
        // prepareConversation find users that getUsers has just written to Realm.
        return Single.fromCallable(new PrepareConversationListCallable(conversationList)).flatMap(prepareConversationList -> {
            List<Single<Conversation>> conversationSingleList = new ArrayList<>();
            if (ListUtils.isNotEmpty(prepareConversationList)) {
                // LinkedHashSet drops member ids repeated across conversations and keeps
                // first-seen order.
                Set<Long> allMemberIds = new LinkedHashSet<>();
                for (Conversation conversation : prepareConversationList) {
                    conversationSingleList.add(prepareConversation(conversation));
                    allMemberIds.addAll(conversation.getMemberIds());
                }

                // Loads all members at once before the conversations are prepared
                if (ListUtils.isNotEmpty(allMemberIds)) {
                    // getUsers resumes with an empty list on error, so this step always proceeds
                    // to the conversation Singles.
                    return getUsers(new ArrayList<>(allMemberIds)).ignoreElement().andThen(Single.just(conversationSingleList));
                }
            }

            return Single.just(conversationSingleList);
        }).flatMap(singleList -> {
            if (ListUtils.isNotEmpty(singleList)) {
                // zip prepares all conversations together and returns them in input order. One
                // failed preparation fails the whole list.
                return Single.zip(singleList, objects -> {
                    ArrayList<Conversation> conversationArrayList = new ArrayList<>();
                    for (Object object : objects) {
                        conversationArrayList.add((Conversation) object);
                    }

                    return conversationArrayList;
                });
            }

            return Single.just(new ArrayList<>());
        });
    }

    @Override
    public Single<GroupChatMessage> prepareGroupChatMessage(GroupChatMessage groupChatMessage, long currentUserId) {
        // Group chat messages need only decryption; it runs on io, and the result is delivered on
        // the main thread.
        return cryptoInteractor.decryptGroupChatMessage(groupChatMessage, currentUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<GroupChatMessage>> prepareGroupChatMessages(long currentUserId, List<GroupChatMessage> groupChatMessageList) {
        List<Single<GroupChatMessage>> decryptedGroupChatMessageList = new ArrayList<>();
        for (GroupChatMessage groupChatMessage : groupChatMessageList) {
            decryptedGroupChatMessageList.add(prepareGroupChatMessage(groupChatMessage, currentUserId));
        }

        // concat decrypts in sequence and keeps input order. An empty input list gives an empty
        // result, because toList over no items emits an empty list.
        return Single.concat(decryptedGroupChatMessageList).toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<Conversation> reJoinConversation(Conversation conversation, long currentUserId) {
        // contains boxes currentUserId to a Long. A member gets the same conversation object back.
        // A non-member is re-added through addParticipantListToConversation with only their own
        // id, which records an "added" action and returns the conversation re-read from Firestore.
        return Single.fromCallable(() -> !conversation.getMemberIds().contains(currentUserId))
                .flatMap(shouldLogin -> {
                    if (shouldLogin) {
                        return addParticipantListToConversation(conversation.getId(), conversation.getMemberIds(), Collections.singletonList(currentUserId));
                    }
                    return Single.just(conversation);
                });
    }

    @Override
    public <T> Single<T> setDocumentWithMergeAsync(T object, DocumentReference documentReference) {
        // Emits the same object once Firestore confirms the merge write, and fails with a
        // TimeoutException if no confirmation arrives within 110 seconds.
        Logger.log(TAG, "setDocumentWithMerge() called with: object = [" + object + "], documentReference = [" + documentReference.toString() + "]");

        return Single.<T>create(emitter -> setDocumentWithMergeSync(object, documentReference)
                .addOnSuccessListener(aVoid -> emitter.onSuccess(object))
                .addOnFailureListener(emitter::onError))
                .timeout(110L, TimeUnit.SECONDS);
    }

    @Override
    public <T> Single<T> setDocumentWithMergeAsyncWithoutWaiting(T object, DocumentReference documentReference) {
        Logger.log(TAG, "setDocumentWithMerge() called with: object = [" + object + "], documentReference = [" + documentReference.toString() + "]");

        // The merge is issued at subscription time and the object is emitted at once; completion
        // means only that the write was issued.
        return Single.fromCallable(new SetDocumentCallable<>(this, object, documentReference));
    }

    @Override
    public <T> Task<Void> setDocumentWithMergeSync(T object, DocumentReference documentReference) {
        // SetOptions.merge creates the document if it is missing and otherwise overwrites only the
        // fields present in the object.
        return documentReference.set(object, SetOptions.merge());
    }

    @Override
    public Completable updateConversationRead(long currentUserId, Conversation conversation) {
        Message lastMessage = conversation.getLastMessage();
        // The last message's updated_at is used as the read time. With no last message this is 0,
        // which the three-argument overload treats as nothing to mark.
        long updatedAt = lastMessage != null ? lastMessage.getUpdatedAt() : 0L;

        return updateConversationRead(currentUserId, conversation.getId(), updatedAt);
    }

    @Override
    public Completable updateConversationRead(Conversation conversation) {
        return updateConversationRead(getCurrentUser().getId(), conversation);
    }

    @Override
    public Completable updateConversationRead(long currentUserId, String conversationId, long updatedAt) {
        return Single.just(getConversationDocumentRef(conversationId))
                .flatMapCompletable(conversationDocumentReference -> {
                    // Only a positive time is written. One update removes the current user from
                    // the last message's not-received and not-read lists, sets the last message's
                    // and the conversation's updated_at to that time, and records a "read" action.
                    // arrayRemove of an id that is absent leaves the array as it is.
                    if (updatedAt > 0L) {
                        Map<String, Object> updates = new HashMap<>();
                        updates.put(ChatHelper.getLastMessageInnerFieldPath("not_received_ids"), FieldValue.arrayRemove(currentUserId));
                        updates.put(ChatHelper.getLastMessageInnerFieldPath("not_read_ids"), FieldValue.arrayRemove(currentUserId));
                        updates.put(ChatHelper.getLastMessageInnerFieldPath("updated_at"), updatedAt);
                        FirestoreHelper.putActionForType(updates, currentUserId, "read", updatedAt, true);
                        updates.put("updated_at", updatedAt);

                        // Completion means only that the update was issued, not that Firestore
                        // accepted it.
                        return updateDocumentFieldsAsyncWithoutWaiting(conversationDocumentReference, updates);
                    }

                    return Completable.complete();
                });
    }

    @Override
    public Single<Long> updateConversationTypingStatus(String conversationId, boolean isTyping) {
        // With the is_bypass flag set, nothing is written and only the current chat time is
        // returned.
        if (ResourceHelper.getBoolean(R.bool.is_bypass)) {
            return Single.just(ChatHelper.getNowForChat());
        }

        return Single.just(getConversationDocumentRef(conversationId))
                .flatMap(conversationDocumentReference -> {
                    long currentUserId = getCurrentUser().getId();
                    long now = ChatHelper.getNowForChat();
                    Map<String, Object> updates = new HashMap<>();
                    // arrayUnion adds the id only if it is absent, and arrayRemove removes every
                    // occurrence, so repeated calls with the same flag leave typing_ids unchanged.
                    // updated_at moves as well, and that field orders conversation lists and is
                    // what prepareConversation compares the read time against.
                    updates.put("typing_ids", isTyping ?
                            FieldValue.arrayUnion(currentUserId) :
                            FieldValue.arrayRemove(currentUserId));
                    updates.put("updated_at", now);

                    return updateDocumentFieldsAsyncWithoutWaiting(conversationDocumentReference, updates)
                            .andThen(Single.just(now));
                });
    }

    @Override
    public Completable updateDocumentFieldsAsync(DocumentReference documentReference, Map<String, Object> updates) {
        // Waits for Firestore's answer. Unlike a merge set, update fails when the document does
        // not exist, and this Completable also errors after 110 seconds.
        return Completable.create(emitter -> documentReference.update(updates)
                .addOnSuccessListener(aVoid -> emitter.onComplete())
                .addOnFailureListener(emitter::onError))
                .timeout(110L, TimeUnit.SECONDS);
    }

    @Override
    public Completable updateDocumentFieldsAsyncWithoutWaiting(DocumentReference documentReference, Map<String, Object> updates) {
        // The update is issued and the Completable completes at once; completion here means only
        // that the update was issued.
        return Completable.create(emitter -> {
            updateDocumentFieldsSync(documentReference, updates);
            emitter.onComplete();
        });
    }

    @Override
    public Task<Void> updateDocumentFieldsSync(DocumentReference documentReference, Map<String, Object> updates) {
        return documentReference.update(updates);
    }

    @Override
    public void updateUserOnlineStatus(boolean isOnline) {
        // Fire-and-forget variant: the current chat user's document is merged with the online flag
        // and the returned Task is not observed. Nothing happens under is_bypass.
        if (!ResourceHelper.getBoolean(R.bool.is_bypass)) {
            final ChatUser currentUser = ChatUserHelper.initCurrentUser();
            currentUser.setOnline(isOnline);

            setDocumentWithMergeSync(currentUser, getUsersCollectionRef().document(currentUser.getId()));
        }
    }

    @Override
    public Completable updateUserOnlineStatusAsync(boolean isOnline) {
        if (ResourceHelper.getBoolean(R.bool.is_bypass)) {
            return Completable.complete();
        }
        // The chat user is built by ChatUserHelper.initCurrentUser at subscription time. The merge
        // is only issued, so the Completable finishes as soon as the write starts.
        return Single.fromCallable(ChatUserHelper::initCurrentUser)
                .flatMapCompletable(currentUser -> {
                    currentUser.setOnline(isOnline);
                    return setDocumentWithMergeAsyncWithoutWaiting(currentUser, getUsersCollectionRef().document(currentUser.getId()))
                            .ignoreElement();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private <T> Single<List<T>> getListFromQuery(Class<T> clazz, Query query) {
        // One-time query read converted through FirestoreHelper.getList. Errors come from the
        // Task's failure listener, or as a TimeoutException after 110 seconds.
        return Single.<List<T>>create(emitter -> query.get()
                .addOnSuccessListener(querySnapshot -> emitter.onSuccess(FirestoreHelper.getList(clazz, querySnapshot)))
                .addOnFailureListener(emitter::onError))
                .timeout(110L, TimeUnit.SECONDS);
    }

    private Completable deleteDocument(DocumentReference documentReference) {
        return Completable.create(emitter -> {
            documentReference.delete();
            emitter.onComplete();
        });
    }

    private Single<List<Conversation>> getConversationListFromQuery(Query query, long currentUserId) {
        return getListFromQuery(Conversation.class, query)
                .flatMap(this::prepareConversationList)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private Single<ChatUser> getChatUser(long userId) {
        // ChatUserHelper.fromId builds the ChatUser from the numeric id, and the overload below
        // fills it in.
        return Single.fromCallable(() -> ChatUserHelper.fromId(userId))
                .flatMap(this::getChatUser);
    }

    private Single<ChatUser> getChatUser(ChatUser chatUser) {
        // Name and avatar come from getUser through the ChatUser's primary id. A failed lookup
        // makes getUser, and so this Single, fail.
        return getUser(chatUser.getPrimaryId())
                .flatMap(user -> {
                    chatUser.setName(user.getFullName());
                    chatUser.setAvatar(new Image(user.getPictureUrl()));

                    return Single.just(chatUser);
                });
    }

    private Single<Long> updateConversationDeleted(String conversationId) {
        return updateConversationDeleted(conversationId, getCurrentUser().getId());
    }

    /**
     * Records a "deleted" action for userId at the current chat time, moves updated_at, and emits
     * that time; the write is not awaited.
     */
    private Single<Long> updateConversationDeleted(String conversationId, long userId) {
        return ChatHelper.correctServerDiffAsync().andThen(Single.just(getConversationDocumentRef(conversationId)))
                .flatMap(conversationDocumentReference -> {
                    long now = ChatHelper.getNowForChat();
                    Map<String, Object> updates = new HashMap<>();
                    FirestoreHelper.putActionForType(updates, userId, "deleted", now, true);
                    updates.put("updated_at", now);

                    return updateDocumentFieldsAsyncWithoutWaiting(conversationDocumentReference, updates)
                            .andThen(Single.just(now));
                });
    }

    private Single<Long> updateConversationUpdatedAt(String conversationId, long updatedAt) {
        // Sets only updated_at and emits the given value, so deleteMessage can reuse the deletion
        // time.
        return Single.just(getConversationDocumentRef(conversationId))
                .flatMap(conversationDocumentReference -> {
                    Map<String, Object> updates = new HashMap<>();
                    updates.put("updated_at", updatedAt);

                    return updateDocumentFieldsAsyncWithoutWaiting(conversationDocumentReference, updates)
                            .andThen(Single.just(updatedAt));
                });
    }

    private Single<Message> updateMessageRead(String conversationId, Message message) {
        // The message's own updated_at is written back as is. The local object is then changed to
        // match: the current user leaves both lists, so the in-memory message agrees with what was
        // written.
        return updateMessageRead(conversationId, message.getId(), message.getUpdatedAt())
                .flatMap(updatedAt -> {
                    long currentUserId = getCurrentUser().getId();
                    message.removeNotReceivedId(currentUserId);
                    message.removeNotReadId(currentUserId);
                    message.setUpdatedAt(updatedAt);

                    return Single.just(message);
                });
    }

    private Single<Message> updateMessageReceived(String conversationId, Message message) {
        // Same pattern as updateMessageRead, but only the not-received list loses the current
        // user.
        return updateMessageReceived(conversationId, message.getId(), message.getUpdatedAt())
                .flatMap(updatedAt -> {
                    message.removeNotReceivedId(getCurrentUser().getId());
                    message.setUpdatedAt(updatedAt);

                    return Single.just(message);
                });
    }

    private Single<Long> updateMessageDeleted(String conversationId, String messageId) {
        return updateMessageDeleted(conversationId, messageId, getCurrentUser().getId());
    }

    /**
     * Deletion applies per user: the id leaves not_deleted_list and a "deleted" action is
     * recorded, while the message document itself stays.
     */
    private Single<Long> updateMessageDeleted(String conversationId, String messageId, long userId) {
        return ChatHelper.correctServerDiffAsync().andThen(Single.just(getMessageDocumentRef(conversationId, messageId)))
                .flatMap(messageDocumentReference -> {
                    long now = ChatHelper.getNowForChat();
                    Map<String, Object> updates = new HashMap<>();
                    updates.put("not_deleted_list", FieldValue.arrayRemove(userId));
                    FirestoreHelper.putActionForType(updates, userId, "deleted", now, true);
                    updates.put("updated_at", now);

                    return updateDocumentFieldsAsyncWithoutWaiting(messageDocumentReference, updates)
                            .andThen(Single.just(now));
                });
    }

    /**
     * The passed updatedAt is written rather than the current time. When it comes from the message
     * itself, the stored updated_at keeps its value.
     */
    private Single<Long> updateMessageRead(String conversationId, String messageId, long updatedAt) {
        Logger.log(TAG, "updateMessageRead() called with: conversationId = [" + conversationId + "], messageId = [" + messageId + "], updatedAt = [" + updatedAt + "]");
        return Single.just(getMessageDocumentRef(conversationId, messageId))
                .flatMap(messageDocumentReference -> {
                    long currentUserId = getCurrentUser().getId();
                    Map<String, Object> updates = new HashMap<>();
                    updates.put("not_received_ids", FieldValue.arrayRemove(currentUserId));
                    updates.put("not_read_ids", FieldValue.arrayRemove(currentUserId));
                    updates.put("updated_at", updatedAt);

                    return updateDocumentFieldsAsyncWithoutWaiting(messageDocumentReference, updates)
                            .andThen(Single.just(updatedAt));
                });
    }

    private Single<Long> updateMessageReceived(String conversationId, String messageId, long updatedAt) {
        Logger.log(TAG, "updateMessageReceived() called with: conversationId = [" + conversationId + "], messageId = [" + messageId + "], updatedAt = [" + updatedAt + "]");
        return Single.just(getMessageDocumentRef(conversationId, messageId))
                .flatMap(messageDocumentReference -> {
                    Map<String, Object> updates = new HashMap<>();
                    // The current user id is read from the session at subscription time, inside
                    // the flatMap.
                    updates.put("not_received_ids", FieldValue.arrayRemove(getCurrentUser().getId()));
                    updates.put("updated_at", updatedAt);

                    return updateDocumentFieldsAsyncWithoutWaiting(messageDocumentReference, updates)
                            .andThen(Single.just(updatedAt));
                });
    }

    private DocumentReference getTimeSolverDocumentRef(String uid) {
        // Time solver documents are keyed by the session uid under "time_solvers" beside the
        // conversations.
        return getTimeSolversCollectionRef().document(uid);
    }

    private CollectionReference getTimeSolversCollectionRef() {
        return getRootDocumentRef().collection("time_solvers");
    }

    private DocumentReference getPushNotificationDocumentRef(String messageId) {
        // Keyed by message id, so each message has one notification document; sending again for
        // the same id merges into it.
        return getPushNotificationsCollectionRef().document(messageId);
    }

    private CollectionReference getPushNotificationsCollectionRef() {
        return getRootDocumentRef().collection("push_notifications");
    }

    private DocumentReference getRootDocumentRef() {
        // The top-level collection name comes from the realtime_database_ref string resource, so
        // it changes with app resources rather than code.
        return getDatabase().collection(ResourceHelper.getString(R.string.realtime_database_ref)).document("chat");
    }

    private CollectionReference getEventsCollectionRef() {
        return getEventBasedRootDocumentRef().collection("events");
    }

    private DocumentReference getEventDocumentRef(long eventLongId) {
        return getEventsCollectionRef().document(String.valueOf(eventLongId));
    }

    private DocumentReference getEventBasedRootDocumentRef() {
        // Same configurable root collection as the chat data, under a separate "event_based"
        // document.
        return getDatabase().collection(ResourceHelper.getString(R.string.realtime_database_ref)).document("event_based");
    }

    /**
     * These dot paths address fields nested in the group chat's relations map for the whereEqualTo
     * filters.
     */
    private String getItemChatPath() {
        return "relations.item_id";
    }

    private String getSessionChatPath() {
        return "relations.session_id";
    }

    private User getCurrentUser() {
        // Read from SessionManager on each call and never cached in this class.
        return SessionManager.getCurrentUser();
    }

    private FirebaseFirestore getDatabase() {
        // Uses the default Firebase app's Firestore instance.
        return FirebaseFirestore.getInstance();
    }

    /**
     * EventHelper.getWholeUnknownChildListJsonApi receives the id string, a getter that supplies
     * the endpoint path, and a getter that fetches one list for an id string it passes back.
     */
    private Single<List<MiniAttendeeJsonApi>> getWholeMiniAttendeeListJsonApi(long eventId, String allUnknownIds) {
        return EventHelper.getWholeUnknownChildListJsonApi(
                allUnknownIds,
                new OnAsyncGetter<String, Void>() {
                    @Override
                    public String onGet() {
                        // %1$s takes eventId, so event 12 gives "v4/events/12/attendee_users".
                        return String.format("v4/events/%1$s/attendee_users", eventId);
                    }

                    @Override
                    public String onGet(Void input) {
                        // The one-argument form delegates to
                        // AsyncGetterDefaults.onGetWithArgDefault.
                        return AsyncGetterDefaults.onGetWithArgDefault(this, input);
                    }
                },
                new OnAsyncGetter<Single<CarbonArrayDocument<MiniAttendeeJsonApi>>, String>() {
                    @Override
                    public Single<CarbonArrayDocument<MiniAttendeeJsonApi>> onGet(String remainIds) {
                        return getMiniAttendeeListJsonApi(remainIds);
                    }
                });
    }

    private Single<CarbonArrayDocument<MiniAttendeeJsonApi>> getMiniAttendeeListJsonApi(String miniAttendeeIds) {
        return firestoreServiceSingle
                .flatMap(firestoreService -> firestoreService.getAttendeeUserList(miniAttendeeIds).singleOrError());
    }

    private Single<List<UserJsonApi>> getWholeMiniUserListJsonApi(String allUnknownIds) {
        return EventHelper.getWholeUnknownChildListJsonApi(
                allUnknownIds,
                new OnAsyncGetter<String, Void>() {
                    @Override
                    public String onGet() {
                        // The users path is fixed and, unlike the attendee path, carries no event
                        // id.
                        return "v4/users";
                    }

                    @Override
                    public String onGet(Void input) {
                        return AsyncGetterDefaults.onGetWithArgDefault(this, input);
                    }
                },
                new OnAsyncGetter<Single<CarbonArrayDocument<UserJsonApi>>, String>() {
                    @Override
                    public Single<CarbonArrayDocument<UserJsonApi>> onGet(String remainIds) {
                        return getMiniUserListJsonApi(remainIds);
                    }
                });
    }

    private Single<CarbonArrayDocument<UserJsonApi>> getMiniUserListJsonApi(String miniUserIds) {
        return firestoreServiceSingle
                .flatMap(firestoreService -> firestoreService.getUserList(miniUserIds).singleOrError());
    }

    private <T> Single<T> getObjectFromDocumentAsync(Class<T> inputClass, DocumentReference documentReference) {
        Logger.log(TAG, "getObjectFromDocument() called with: inputClass = [" + inputClass + "], documentReference = [" + documentReference.toString() + "]");

        return Single.<T>create(emitter -> documentReference.get()
                .addOnSuccessListener(documentSnapshot -> {
                    Logger.log(TAG, "onSuccess() called with: documentSnapshot = [" + documentSnapshot.toString() + "]");
                    // A null from FirestoreHelper.toObject becomes a NullPointerException error
                    // naming the class, so subscribers never receive null.
                    T t = FirestoreHelper.toObject(inputClass, documentSnapshot);
                    if (t != null) {
                        emitter.onSuccess(t);
                    } else {
                        emitter.onError(new NullPointerException("getObjectFromDocumentAsync: Couldn't convert object inputClass: " + inputClass));
                    }
                })
                .addOnFailureListener(emitter::onError))
                .timeout(110L, TimeUnit.SECONDS);
    }

    private Completable sendNotificationPusher(String conversationId, List<Long> memberIds, Message message) {
        long senderId = message.getSenderId();

        // The sender is looked up to get their uid, and a push_notifications document describing
        // the message is then merged without waiting for Firestore.
        return getUser(senderId)
                .flatMap(sender -> {
                    NotificationPusher notificationPusher = new NotificationPusher();
                    notificationPusher.setMessageId(message.getId());
                    notificationPusher.setConversationId(conversationId);
                    notificationPusher.setSenderId(senderId);
                    notificationPusher.setType(message.getType());
                    // The text is taken from the message as passed; when called from
                    // createMessage, that is the object returned by encryptMessage.
                    notificationPusher.setText(message.getText());

                    List<Long> receiverIds = new ArrayList<>(memberIds);
                    // senderId is a long, so this resolves to remove(Object) with a boxed Long and
                    // drops the first matching id, not the element at that index.
                    receiverIds.remove(senderId);
                    notificationPusher.setMemberIds(receiverIds);
                    notificationPusher.setSenderUid(sender.getUid());

                    return Single.just(notificationPusher);
                })
                .flatMap(notificationPusher -> setDocumentWithMergeAsyncWithoutWaiting(notificationPusher, getPushNotificationDocumentRef(notificationPusher.getMessageId())))
                .ignoreElement();
    }

    private String getVideoRoomChatPath() {
        return "relations.video_room_id";
    }

    private String getLiveStreamChatPath() {
        return "relations.live_stream_id";
    }

    @Deprecated
    private Completable requestMeeting(List<Long> memberIds, long targetId, String conversationId, String name, long startTime, long duration, String location, String timezone) {
        long sourceId = getCurrentUser().getId();

        return Single.fromCallable(() -> {
            Meeting meeting = new Meeting();
            meeting.setId(ChatHelper.getNowForChat() * -1);
            meeting.setSourceId(sourceId);
            meeting.setTargetId(targetId);
            meeting.setConversationId(conversationId);
            meeting.setName(name);
            meeting.setStartTime(startTime);
            meeting.setDuration(duration);
            meeting.setLocation(location);
            meeting.setTimezone(timezone);

            return meeting;
        }).flatMapCompletable(meeting -> FirestoreHelper.createBaseMessageAsync(sourceId, 3, Arrays.asList(sourceId, targetId))
                .flatMap(message -> {
                    message.setMeeting(meeting);
                    message.setText(meeting.getName());

                    return createMessage(conversationId, memberIds, message);
                }).ignoreElement());
    }

    @Deprecated
    private Completable respondMeeting(String conversationId, Message message, boolean accepted) {
        Meeting meeting = message.getMeeting();
        return ChatHelper.correctServerDiffAsync().andThen(Single.just(getMessageDocumentRef(conversationId, message.getId())))
                .flatMapCompletable(messageDocumentReference -> {
                    long now = ChatHelper.getNowForChat();
                    long currentUserId = getCurrentUser().getId();

                    Map<String, Object> updates = new HashMap<>();
                    updates.put(FirestoreHelper.getMeetingResponsePath(), true);
                    FirestoreHelper.putActionForType(updates, currentUserId, "meeting_response", now, accepted);
                    updates.put("updated_at", now);

                    return updateDocumentFieldsAsyncWithoutWaiting(messageDocumentReference, updates);
                }).andThen(Single.just(meeting))
                .flatMapCompletable(meetingAfterResponse -> {
                    String responseString;
                    if (accepted) {
                        responseString = String.format("Meeting request for %1$s is Accepted", meeting.getName());
                    } else {
                        responseString = String.format("Meeting request for %1$s is Declined", meeting.getName());
                    }

                    return createMeetingResponseMessage(conversationId, Arrays.asList(meetingAfterResponse.getSourceId(), meetingAfterResponse.getTargetId()), meeting, responseString, accepted)
                            .ignoreElement();
                });
    }

    @Deprecated
    private Single<Message> createMeetingResponseMessage(String conversationId, List<Long> memberIds, Meeting meeting, String responseString, boolean accepted) {
        long meetingMessageSourceId = meeting.getTargetId();

        return Single.just(meetingMessageSourceId).flatMap(meetingMessageSourceId1 -> FirestoreHelper.createBaseMessageAsync(meetingMessageSourceId1, 1, memberIds)
                .flatMap(message -> {
                    long now = ChatHelper.getNowForChat();
                    message.setText(responseString);
                    message.addAction(FirestoreHelper.prepareActionForType(meetingMessageSourceId1, "meeting_response", now, accepted), meetingMessageSourceId1);

                    return Single.just(message);
                })).flatMap(message -> createMessage(conversationId, memberIds, message));
    }

    private Single<Message> createMessage(String conversationId, List<Long> memberIds, Message message) {
        // Order matters. Encryption comes first, so only the encrypted form reaches Firestore. The
        // message document and the conversation's last_message both get that object, then the push
        // document is written, and only at the end is the message prepared, which decrypts it for
        // the caller. The message document id combines the session user's id with the message's
        // createdAt, not senderId.
        return cryptoInteractor.encryptMessage(message)
                .flatMap(encryptedMessage -> setDocumentWithMergeAsyncWithoutWaiting(encryptedMessage, getMessageDocumentRef(conversationId, FirestoreHelper.getDynamicId(getCurrentUser().getId(), encryptedMessage.getCreatedAtLong()))))
                .flatMap(encryptedMessage -> {
                    long sourceId = encryptedMessage.getSenderId();
                    long now = encryptedMessage.getUpdatedAt();

                    // last_message holds the encrypted message, updated_at takes the message's
                    // updated time, and the sender gets a "read" action at that same time. At that
                    // moment the sender's read time equals updated_at, so prepareConversation
                    // counts nothing unread for them.
                    Map<String, Object> updates = new HashMap<>();
                    updates.put("last_message", encryptedMessage);
                    updates.put("updated_at", now);
                    FirestoreHelper.putActionForType(updates, sourceId, "read", now, true);

                    return updateDocumentFieldsAsyncWithoutWaiting(getConversationDocumentRef(conversationId), updates)
                            .andThen(Single.just(encryptedMessage));
                })
                .flatMap(message1 -> sendNotificationPusher(conversationId, memberIds, message1).toSingleDefault(message1))
                .flatMap(message1 -> prepareMessage(conversationId, message1, true, true))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private Single<GroupChatMessage> createGroupChatMessage(GroupChatMessage groupChatMessage, long currentUserId, long eventId, GroupChatMessageStateHolder stateHolder) {
        // The reference is created once, so the id stamped by CreateGroupChatMessageCallable and
        // the document written are the same. Unlike createMessage, this write is awaited. Errors
        // from any step go to stateHolder.onMessageErrorAsync.
        DocumentReference groupChatMessageDocumentRef = getGroupChatMessageDocumentRef(eventId);

        return Single.fromCallable(new CreateGroupChatMessageCallable(groupChatMessage, groupChatMessageDocumentRef, stateHolder))
                .flatMap(message -> cryptoInteractor.encryptGroupChatMessage(message, currentUserId))
                .flatMap(groupChatMessage1 -> setDocumentWithMergeAsync(groupChatMessage1, groupChatMessageDocumentRef))
                .flatMap(groupChatMessage1 -> prepareGroupChatMessage(groupChatMessage1, currentUserId))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(stateHolder::onMessageErrorAsync);
    }

    private Single<Message> prepareMessage(String conversationId, Message message) {
        // isVisible is false here, so the message can be marked received but never read.
        return prepareMessage(conversationId, message, false);
    }

    @Override
    public Single<Message> prepareMessage(String conversationId, Message message, boolean isVisible) {
        return prepareMessage(conversationId, message, isVisible, false);
    }

    private Single<List<Message>> prepareMessageList(String conversationId, List<Message> messageList) {
        // Messages deleted for the current user are dropped here too. The distinct sender ids are
        // loaded in one getUsers call before any prepareMessage Single is subscribed, so the
        // sender lookups inside prepareMessage can find those users in Realm.
        return Single.fromCallable(new PrepareMessageListCallable(messageList)).flatMap(prepareMessageList -> {
            List<Single<Message>> messageSingleList = new ArrayList<>();
            if (ListUtils.isNotEmpty(prepareMessageList)) {
                Set<Long> allUserIds = new LinkedHashSet<>();
                long currentUserId = getCurrentUser().getId();

                for (Message message : prepareMessageList) {
                    if (message.isNotDeleted(currentUserId)) {
                        messageSingleList.add(prepareMessage(conversationId, message, true));
                        allUserIds.add(message.getSenderId());
                    }
                }

                // Loads all senders at once before the messages are prepared
                if (ListUtils.isNotEmpty(allUserIds)) {
                    return getUsers(new ArrayList<>(allUserIds)).ignoreElement().andThen(Single.just(messageSingleList));
                }
            }

            return Single.just(messageSingleList);
        }).flatMap(singleList -> {
            if (ListUtils.isNotEmpty(singleList)) {
                // zip prepares all messages together and keeps input order; one failure fails the
                // whole list.
                return Single.zip(singleList, objects -> {
                    ArrayList<Message> messageArrayList = new ArrayList<>();
                    for (Object object : objects) {
                        messageArrayList.add((Message) object);
                    }

                    return messageArrayList;
                });
            }

            return Single.just(new ArrayList<>());
        });
    }

    @Override
    public Single<Message> prepareMessage(String conversationId, Message message, boolean isVisible, boolean updateConversation) {
        // The sender is attached as a ChatUser, then the current user's markers are updated, then
        // the message is decrypted. With isVisible true and the user in either list, both lists
        // are cleared for them, plus the conversation's markers when updateConversation is set.
        // Otherwise only membership in notReceivedIds triggers a received update. For example,
        // with notReadIds [5], notReceivedIds [] and user 5 with isVisible false, neither branch
        // matches and the message is returned unchanged.
        return getChatUser(message.getSenderId())
                .flatMap(chatUser -> {
                    message.setUser(chatUser);
                    return Single.just(message);
                })
                .flatMap(readyMessage -> {
                    long currentUserId = getCurrentUser().getId();
                    List<Long> notReceivedIds = readyMessage.getNotReceivedIds();
                    List<Long> notReadIds = readyMessage.getNotReadIds();
                    if (isVisible && (notReadIds.contains(currentUserId) || notReceivedIds.contains(currentUserId))) {
                        return updateMessageRead(conversationId, readyMessage)
                                .flatMap(updatedMessage -> updateConversation ?
                                        updateConversationRead(currentUserId, conversationId, message.getUpdatedAt()).toSingleDefault(updatedMessage) :
                                        Single.just(updatedMessage));
                    } else if (notReceivedIds.contains(currentUserId)) {
                        return updateMessageReceived(conversationId, readyMessage);
                    }

                    return Single.just(readyMessage);
                })
                .flatMap(cryptoInteractor::decryptMessage)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private Single<List<Conversation>> getConversationListRecursive(List<Conversation> conversationList, long currentUserId, long updatedAt, int page) {
        // getUser resolves the uid that the array-contains filter needs, and each recursion looks
        // it up again. Results pile up in the shared conversationList, which is both the
        // accumulator and the final result.
        return getUser(currentUserId)
                .flatMap(currentUser -> {
                    Query conversationsQuery = getConversationsCollectionRef()
                            .orderBy("updated_at", Query.Direction.DESCENDING)
                            .limit(page)
                            .whereLessThan("updated_at", updatedAt)
                            .whereArrayContains("member_uids", currentUser.getUid());

                    return Single.just(conversationsQuery);
                })
                .flatMap(query -> getListFromQuery(Conversation.class, query))
                .flatMap(fetchedConversationList -> {
                    if (ListUtils.isEmpty(fetchedConversationList)) {
                        return Single.just(conversationList);
                    }

                    // Keeps fetching older pages until the page is filled with visible conversations
                    long oldestUpdatedAt = fetchedConversationList.get(fetchedConversationList.size() - 1).getUpdatedAt();
                    // The cursor comes from the last fetched conversation, whether or not it is
                    // visible, so hidden ones are stepped over. For example, with page 10, a query
                    // returning 10 conversations of which 7 are visible adds those 7 and asks for
                    // 3 more older than the tenth one's updated_at. The loop ends when a round
                    // fills its page with visible conversations or a query returns nothing.
                    return Observable.just(fetchedConversationList)
                            .flatMapIterable(conversations -> conversations)
                            .filter(conversation -> conversation.isVisible(currentUserId))
                            .toList()
                            .flatMap(visibleConversationList -> {
                                conversationList.addAll(visibleConversationList);
                                int sizeFromQuery = visibleConversationList.size();
                                if (sizeFromQuery < page) {
                                    return getConversationListRecursive(conversationList, currentUserId, oldestUpdatedAt, page - sizeFromQuery);
                                }

                                return Single.just(conversationList);
                            });
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private Single<List<Message>> getMessageListRecursive(List<Message> messageList, String conversationId, long maxCreatedAt, long minCreatedAt, int page) {
        return Single.fromCallable(() -> {
            long currentUserId = getCurrentUser().getId();
            // Created_at is bounded on both sides exclusively, so messages at exactly maxCreatedAt
            // or minCreatedAt are left out.
            Query messagesQuery = getMessagesCollectionRef(conversationId)
                    .orderBy("created_at", Query.Direction.DESCENDING)
                    .limit(page)
                    .whereLessThan("created_at", maxCreatedAt)
                    .whereGreaterThan("created_at", minCreatedAt);

            return messagesQuery;
        })
                .flatMap(query -> getListFromQuery(Message.class, query))
                .flatMap(fetchedMessageList -> {
                    if (ListUtils.isEmpty(fetchedMessageList)) {
                        return Single.just(messageList);
                    }

                    // Keeps fetching older pages until the page is filled with messages not deleted for the current user
                    long currentUserId = getCurrentUser().getId();
                    long oldestCreatedAt = fetchedMessageList.get(fetchedMessageList.size() - 1).getCreatedAtLong();
                    // Same accumulation as the conversation loader: minCreatedAt stays fixed,
                    // while the upper bound moves down to the oldest fetched message, deleted or
                    // not. For example, a limit of 20 with 15 visible messages leads to a second
                    // query for 5.
                    return Observable.just(fetchedMessageList)
                            .flatMapIterable(messages -> messages)
                            .filter(message -> message.isNotDeleted(currentUserId))
                            .toList()
                            .flatMap(visibleMessageList -> {
                                messageList.addAll(visibleMessageList);
                                int sizeFromQuery = visibleMessageList.size();
                                if (sizeFromQuery < page) {
                                    return getMessageListRecursive(messageList, conversationId, oldestCreatedAt, minCreatedAt, page - sizeFromQuery);
                                }

                                return Single.just(messageList);
                            });
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the list it was given; wrapping it in fromCallable makes the list enter the chain
     * only at subscription.
     */
    private static class PrepareConversationListCallable implements java.util.concurrent.Callable<List<Conversation>> {

        private final List<Conversation> conversationList;

        public PrepareConversationListCallable(List<Conversation> conversationList) {
            this.conversationList = conversationList;
        }

        @Override
        public List<Conversation> call() throws Exception {
            return conversationList;
        }
    }

    /**
     * Same deferral as PrepareConversationListCallable, for message lists.
     */
    private static class PrepareMessageListCallable implements java.util.concurrent.Callable<List<Message>> {

        private final List<Message> messageList;

        public PrepareMessageListCallable(List<Message> messageList) {
            this.messageList = messageList;
        }

        @Override
        public List<Message> call() throws Exception {
            return messageList;
        }
    }

    /**
     * Holds the interactor so the write goes through setDocumentWithMergeSync at subscription
     * time. call returns the object without waiting on the Task.
     */
    private static class SetDocumentCallable<T> implements java.util.concurrent.Callable<T> {

        private final FirestoreInteractor firestoreInteractor;
        private final T object;
        private final DocumentReference documentReference;

        SetDocumentCallable(FirestoreInteractor firestoreInteractor, T object, DocumentReference documentReference) {
            this.firestoreInteractor = firestoreInteractor;
            this.object = object;
            this.documentReference = documentReference;
        }

        @Override
        public T call() throws Exception {
            firestoreInteractor.setDocumentWithMergeSync(object, documentReference);

            return object;
        }
    }

    /**
     * Stamps the message with the prepared reference's id and notifies the state holder before
     * encryption, so the holder sees the plain message under the id it will be stored with.
     */
    private static class CreateGroupChatMessageCallable implements java.util.concurrent.Callable<GroupChatMessage> {

        private final GroupChatMessage groupChatMessage;
        private final DocumentReference groupChatMessageDocumentRef;
        private final GroupChatMessageStateHolder stateHolder;

        public CreateGroupChatMessageCallable(GroupChatMessage groupChatMessage, DocumentReference groupChatMessageDocumentRef, GroupChatMessageStateHolder stateHolder) {
            this.groupChatMessage = groupChatMessage;
            this.groupChatMessageDocumentRef = groupChatMessageDocumentRef;
            this.stateHolder = stateHolder;
        }

        @Override
        public GroupChatMessage call() throws Exception {
            groupChatMessage.setId(groupChatMessageDocumentRef.getId());
            stateHolder.onMessageCreated(groupChatMessage);

            return groupChatMessage;
        }
    }
}
