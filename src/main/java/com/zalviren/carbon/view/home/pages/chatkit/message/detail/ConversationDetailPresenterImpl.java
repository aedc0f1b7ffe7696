/*
 * Loads a conversation for the details screen, then starts two independent reads. One checks
 * whether the current user's id is in the conversation's muted-user list, and the other turns the
 * member users into Connection rows. Adding participants writes through the Firestore interactor,
 * passes the result to trackConversationUserAddAsync, and then runs the whole detail load again.
 * Muting adds or removes the current user's id in that same muted-user field, so the next load
 * reads it back.
 */
package com.zalviren.carbon.view.home.pages.chatkit.message.detail;

import com.zalviren.carbon.model.chatkit.Conversation;
import com.zalviren.carbon.model.entity.Connection;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.provider.enums.firestore.FirestoreCommonKeys;
import com.zalviren.carbon.provider.manager.firestore.FirestoreInteractor;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.zalviren.carbon.provider.manager.telemetry.CarbonTelemetryListener;
import com.zalviren.carbon.provider.network.interactor.connection.ConnectionInteractor;
import com.google.firebase.firestore.FieldValue;
import com.drarerex.frame.provider.widget.WorkerDisposableCompletableObserver;
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenterImpl;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConversationDetailPresenterImpl extends BaseToolbarFragmentPresenterImpl<ConversationDetailView>
        implements ConversationDetailPresenter {

    private final FirestoreInteractor firestoreInteractor;
    private final ConnectionInteractor connectionInteractor;
    private final CarbonTelemetryListener telemetry;

    public ConversationDetailPresenterImpl(FirestoreInteractor firestoreInteractor,
                                           ConnectionInteractor connectionInteractor,
                                           CarbonTelemetryListener telemetry) {
        this.firestoreInteractor = firestoreInteractor;
        this.connectionInteractor = connectionInteractor;
        this.telemetry = telemetry;
    }

    @Override
    public void executeConversationDetail(String conversationId) {
        view.onLoadState();
        addDisposable(firestoreInteractor.getConversation(conversationId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableSingleObserver<Conversation>(view, true) {
                    @Override
                    public void onSuccess(Conversation conversation) {
                        super.onSuccess(conversation);
                        view.setConversation(conversation);
                        // Both loads start together and report separately, so either part of the
                        // view may update first.
                        loadMuteStatus(conversationId);
                        loadMembers(conversation);
                    }
                }));
    }

    private void loadMuteStatus(String conversationId) {
        long userId = SessionManager.getCurrentUser().getId();
        // Wraps the Task from the document read in a Single so that it joins the presenter's
        // disposables and is observed on the main thread like the other calls.
        addDisposable(Single.<Boolean>create(emitter -> firestoreInteractor.getConversationDocumentRef(conversationId).get()
                .addOnSuccessListener(snapshot -> {
                    // Read raw because the field may be absent or not a list; only a List that
                    // holds the user id counts as muted. Firestore returns integers as Long, and
                    // the boxed userId equals them, so a stored [5, 9] gives true for user 9 and a
                    // missing field gives false.
                    Object muted = snapshot.get(FirestoreCommonKeys.MUTED_USER_IDS);
                    emitter.onSuccess(muted instanceof List && ((List<?>) muted).contains(userId));
                })
                .addOnFailureListener(emitter::onError))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableSingleObserver<Boolean>(view, false) {
                    @Override
                    public void onSuccess(Boolean muted) {
                        view.updateConversationMute(muted);
                    }
                }));
    }

    private void loadMembers(Conversation conversation) {
        addDisposable(firestoreInteractor.getUsers(conversation.getMemberIds())
                .map(users -> {
                    ArrayList<Connection> members = new ArrayList<>();
                    for (User user : users) {
                        // Members become Connection objects because fillParticipantList takes the
                        // same row type used for connections.
                        members.add(Connection.fromUser(user));
                    }
                    return members;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableSingleObserver<ArrayList<Connection>>(view, false) {
                    @Override
                    public void onSuccess(ArrayList<Connection> members) {
                        view.fillParticipantList(members);
                    }
                }));
    }

    @Override
    public void addParticipantsToConversation(Conversation conversation, String[] participantIds) {
        view.onLoadState();
        addDisposable(firestoreInteractor.addParticipantListToConversation(conversation.getId(), conversation.getMemberIds(), participantIds)
                .flatMap(updated -> telemetry.trackConversationUserAddAsync(updated, participantIds).toSingleDefault(updated))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableSingleObserver<Conversation>(view, true) {
                    @Override
                    public void onSuccess(Conversation updated) {
                        super.onSuccess(updated);
                        // Reloads from the id so the screen shows the stored member list and mute
                        // state.
                        executeConversationDetail(updated.getId());
                    }
                }));
    }

    @Override
    public void updateMuteStatus(String conversationId, boolean muted) {
        long userId = SessionManager.getCurrentUser().getId();
        // arrayUnion adds the id only if it is absent and arrayRemove deletes every copy, so
        // repeating either call changes nothing further. The long value written matches what
        // loadMuteStatus looks for.
        Object change = muted ? FieldValue.arrayUnion(userId) : FieldValue.arrayRemove(userId);
        addDisposable(firestoreInteractor.updateDocumentFieldsAsync(firestoreInteractor.getConversationDocumentRef(conversationId),
                Collections.singletonMap(FirestoreCommonKeys.MUTED_USER_IDS, change))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableCompletableObserver(view, false)));
    }
}
