/*
 * Loads conversations through the Firestore interactor and hands them to the view.
 * executeConversationList first shows the loading state and then delivers the result on the main
 * thread. The subscription is registered through addDisposable.
 */
package com.zalviren.carbon.view.home.pages.chatkit.conversation;

import com.zalviren.carbon.model.chatkit.Conversation;
import com.zalviren.carbon.provider.manager.firestore.FirestoreInteractor;
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenterImpl;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class ConversationListPresenterImpl extends BaseToolbarFragmentPresenterImpl<ConversationListView>
        implements ConversationListPresenter {

    private final FirestoreInteractor firestoreInteractor;

    public ConversationListPresenterImpl(FirestoreInteractor firestoreInteractor) {
        this.firestoreInteractor = firestoreInteractor;
    }

    @Override
    public void executeConversationList() {
        view.onLoadState();
        // observeOn moves the result to the main thread, because onSuccess updates the view. Each
        // call starts its own load.
        addDisposable(firestoreInteractor.getConversationList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableSingleObserver<List<Conversation>>(view, false) {
                    @Override
                    public void onSuccess(List<Conversation> conversations) {
                        view.fillConversationList(conversations);
                    }
                }));
    }
}
