/*
 * Drives the message screen. It first fetches the conversation, then registers a Firestore
 * snapshot listener on the newest messages and refetches the view's list each time that listener
 * fires, and again after each successful send or delete. Older pages are fetched on request and
 * prepended, and both kinds of list pass through the minCreatedAt filter first. Every other public
 * method reads the conversation field that executeMessageList sets on success, so that call must
 * come first.
 */
package com.zalviren.carbon.view.home.pages.chatkit.message;

import com.zalviren.carbon.model.chatkit.Conversation;
import com.zalviren.carbon.model.chatkit.Message;
import com.zalviren.carbon.model.chatkit.MessageStateHolder;
import com.zalviren.carbon.provider.manager.firestore.FirestoreInteractor;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.drarerex.frame.provider.widget.FrameSingleObserver;
import com.drarerex.frame.provider.widget.WorkerDisposableCompletableObserver;
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenterImpl;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class MessageListPresenterImpl extends BaseToolbarFragmentPresenterImpl<MessageListView> implements MessageListPresenter {

    /**
     * Page size for each older-message fetch and for the snapshot query, and the starting size of
     * the refresh window.
     */
    private static final int MESSAGE_LIMIT = 50;

    private final FirestoreInteractor firestoreInteractor;

    private Conversation conversation;
    private ListenerRegistration listenerRegistration;

    private long minCreatedAt;
    /**
     * How many of the newest messages a refresh fetches. It starts at one page and grows by the
     * raw size of each older page, so a refresh still covers everything already loaded: after one
     * load-more that returns 50, refreshes ask for 100.
     */
    private int messageLimit = MESSAGE_LIMIT;

    public MessageListPresenterImpl(FirestoreInteractor firestoreInteractor) {
        this.firestoreInteractor = firestoreInteractor;
    }

    @Override
    public void executeMessageList(String conversationId, long minCreatedAt) {
        this.minCreatedAt = minCreatedAt;
        view.onLoadState();
        addDisposable(firestoreInteractor.getConversation(conversationId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableSingleObserver<Conversation>(view, true) {
                    @Override
                    public void onSuccess(Conversation result) {
                        super.onSuccess(result);
                        conversation = result;
                        view.setConversation(result);
                        observeMessages();
                    }
                }));
    }

    private void observeMessages() {
        removeListener();
        // Any earlier registration is dropped first, so repeated calls leave a single listener.
        // The snapshot's documents are not read; a change only triggers loadMessages, which
        // refetches with the current window.
        listenerRegistration = firestoreInteractor.getMessagesCollectionRef(conversation.getId())
                .orderBy("created_at", Query.Direction.DESCENDING)
                .limit(MESSAGE_LIMIT)
                .addSnapshotListener((snapshot, error) -> {
                    if (error == null) {
                        loadMessages();
                    }
                });
    }

    private void loadMessages() {
        // Long.MAX_VALUE fills the slot where loadMoreMessages passes its upper creation time, so
        // no message is cut off at the newest end.
        addDisposable(firestoreInteractor.getMessageList(conversation.getId(), Long.MAX_VALUE, messageLimit)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableSingleObserver<List<Message>>(view, false) {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        view.fillMessageList(shown(messages));
                    }
                }));
    }

    /**
     * Keeps the input order. An empty input, or one made up entirely of messages older than
     * minCreatedAt, gives an empty list.
     */
    private List<Message> shown(List<Message> messages) {
        List<Message> shown = new ArrayList<>();
        for (Message message : messages) {
            if (message.getCreatedAtLong() >= minCreatedAt) {
                shown.add(message);
            }
        }
        return shown;
    }

    @Override
    public void loadMoreMessages(long maxCreatedAt) {
        view.onLoadMoreState();
        addDisposable(firestoreInteractor.getMessageList(conversation.getId(), maxCreatedAt, MESSAGE_LIMIT)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableSingleObserver<List<Message>>(view, true, true, true) {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        super.onSuccess(messages);
                        // Grows by the unfiltered count, since that is how many the next refresh
                        // must fetch again; an empty page leaves it unchanged.
                        messageLimit += messages.size();
                        view.addOlderMessageList(shown(messages));
                    }
                }));
    }

    @Override
    public void deleteMessages(List<Message> messages) {
        addDisposable(firestoreInteractor.deleteMessageList(conversation.getId(), messages)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableCompletableObserver(view, false) {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        loadMessages();
                    }
                }));
    }

    @Override
    public void updateTypingStatus(boolean isTyping) {
        // Nothing here touches the view, so there is no observeOn and the observer is not moved to
        // the main thread.
        addDisposable(firestoreInteractor.updateConversationTypingStatus(conversation.getId(), isTyping)
                .subscribeWith(new FrameSingleObserver<Long>()));
    }

    @Override
    public void sendTextMessage(String text) {
        // The conversation is read again so the message carries the member ids stored now, not
        // those cached when the screen opened; the sender is the session's current user.
        addDisposable(firestoreInteractor.getConversation(conversation.getId())
                .flatMap(current -> firestoreInteractor.createTextMessage(current.getId(), current.getMemberIds(),
                        SessionManager.getCurrentUser().getId(), text, new MessageStateHolder()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableSingleObserver<Message>(view, false) {
                    @Override
                    public void onSuccess(Message message) {
                        loadMessages();
                    }
                }));
    }

    private void removeListener() {
        if (listenerRegistration != null) {
            listenerRegistration.remove();
            listenerRegistration = null;
        }
    }

    @Override
    public void detachView(boolean isReleased) {
        // Removed before the base detach so that snapshot events stop starting refetches for a
        // view that is going away.
        removeListener();
        super.detachView(isReleased);
    }
}
