/*
 * Lets the user pick people to add to a conversation. It lists the user's accepted connections,
 * leaving out any whose user id is among the ids passed in, and each tap toggles that user's id in
 * a set shared with the adapter. The done button returns the selected ids as a String array extra
 * named participantList, with RESULT_OK. The Builder puts the known participant ids and a mode
 * into the starting intent.
 */
package com.zalviren.carbon.view.home.pages.chatkit.message.addmemberlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.Connection;
import com.zalviren.carbon.provider.network.interactor.connection.ConnectionInteractor;
import com.zalviren.carbon.view.home.pages.chatkit.conversation.ConversationListToolbarFragment;
import com.zalviren.carbon.view.home.pages.chatkit.message.addmemberlist.list.adapter.ParticipantAdapter;
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver;
import com.drarerex.frame.view.activity.BaseActivity;
import com.drarerex.frame.view.activity.BaseActivityPresenter;
import com.drarerex.frame.view.activity.BaseActivityView;
import com.drarerex.frame.view.activity.SimpleActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class SelectMembersActivity extends SimpleActivity<BaseActivityView, BaseActivityPresenter<BaseActivityView>> {

    @Inject
    protected ConnectionInteractor connectionInteractor;

    /**
     * Defaults to empty so the contains check works when no ids arrive.
     */
    private ArrayList<String> addedParticipantIds = new ArrayList<>();
    /**
     * The same instance is handed to the adapter, which reads it while binding; its insertion
     * order sets the order of the returned ids.
     */
    private final Set<Long> selectedIds = new LinkedHashSet<>();
    private ParticipantAdapter adapter;
    private Disposable disposable;

    @Override
    protected void initDagger() {
        super.initDagger();
        ConversationListToolbarFragment.getChatSubComponent().inject(this);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.activity_select_members;
    }

    @Override
    protected void initExtras(Bundle extras) {
        super.initExtras(extras);
        ArrayList<String> ids = extras.getStringArrayList("addedParticipantIds");
        // A missing or null extra keeps the empty default.
        if (ids != null) {
            addedParticipantIds = ids;
        }
    }

    @Override
    protected void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecyclerView recyclerView = findViewById(R.id.recycler_select_members);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ParticipantAdapter(this::toggle, selectedIds);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.text_select_members_done).setOnClickListener(v -> finishWithSelection());
        // Kept so that onDestroy can dispose the fetch if the activity closes before it finishes.
        disposable = connectionInteractor.getWholeAcceptedConnectionList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableSingleObserver<List<Connection>>(this, false) {
                    @Override
                    public void onSuccess(List<Connection> connections) {
                        ArrayList<Connection> candidates = new ArrayList<>();
                        for (Connection connection : connections) {
                            // Connections without a user are left out, because both the adapter
                            // and toggle read the user. Ids are compared as strings, so user 42 is
                            // dropped when the list holds "42".
                            if (connection.getUser() != null
                                    && !addedParticipantIds.contains(String.valueOf(connection.getUser().getId()))) {
                                candidates.add(connection);
                            }
                        }
                        adapter.swapItems(candidates);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Null when onActivityCreated never ran.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    private void toggle(Connection connection) {
        long id = connection.getUser().getId();
        if (!selectedIds.remove(id)) {
            selectedIds.add(id);
        }
        // Redraws every row so the adapter reads the shared set again.
        adapter.notifyDataSetChanged();
    }

    private void finishWithSelection() {
        // An empty selection still finishes with RESULT_OK and a zero-length array; ids picked as
        // 7 and then 3 come back as "7", "3".
        String[] participantList = new String[selectedIds.size()];
        int i = 0;
        for (Long id : selectedIds) {
            participantList[i++] = String.valueOf(id);
        }
        setResult(Activity.RESULT_OK, new Intent().putExtra("participantList", participantList));
        finish();
    }

    public static class Builder extends BaseActivity.CoreBuilder<Builder, SelectMembersActivity> {

        private int mode;
        private ArrayList<String> addedParticipantIds;

        public Builder mode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder addedParticipantIds(ArrayList<String> addedParticipantIds) {
            this.addedParticipantIds = addedParticipantIds;
            return this;
        }

        @Override
        protected Class<SelectMembersActivity> initClass() {
            return SelectMembersActivity.class;
        }

        @Override
        protected Intent addExtras(Intent intent) {
            // An unset id list is written as a null extra, which initExtras then treats as no ids.
            return super.addExtras(intent).putExtra("mode", mode).putStringArrayListExtra("addedParticipantIds", addedParticipantIds);
        }

        public Intent getStarterIntent(Activity activity) {
            return build(activity);
        }
    }
}
