/*
 * Generic list screen that reads its rows synchronously from the default Realm instance when the
 * view is created, detaches them with copyFromRealm, and hands them to the base list. Subclasses
 * choose the rows by implementing getComponentRows for the component id; the Builder sets that id
 * and willSaveVariables carries it across recreation. The fragment acts as its own list view
 * through initBaseView and uses a plain BaseListFragmentPresenterImpl. The layout's back image
 * triggers activityBackPress.
 */
package com.zalviren.carbon.view.home.pages.events.customcomponentlist;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.drarerex.frame.model.VariableHolder;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.list.BaseListFragment;
import com.drarerex.frame.view.fragment.list.BaseListFragmentPresenter;
import com.drarerex.frame.view.fragment.list.BaseListFragmentPresenterImpl;
import com.drarerex.frame.view.fragment.list.BaseListFragmentView;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import io.reactivex.Single;
import io.realm.Realm;
import io.realm.RealmModel;

/**
 * A page of one component's rows, read from Realm, with a back button.
 */
public abstract class BaseComponentListFragment<T extends RealmModel, A extends BaseRecyclerAdapter<T, ?>>
        extends BaseListFragment<T, RecyclerView, A, BaseListFragmentView<T>, BaseListFragmentPresenter<BaseListFragmentView<T>>>
        implements BaseListFragmentView<T> {

    @Inject
    protected EventInteractor eventInteractor;

    private MultiStateFrameLayout multiStateFrameLayout;
    private RecyclerView recyclerView;
    /**
     * Set by the Builder and restored through willSaveVariables; it stays 0 if neither sets it.
     */
    private long componentId;

    /**
     * Called on the calling thread inside an open Realm, and awaited there with blockingGet; a
     * Single that never emits would block onViewCreated.
     */
    protected abstract Single<? extends List<T>> getComponentRows(Realm realm, long componentId);

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_custom_list;
    }

    @Override
    protected View onBindView(View rootView) {
        multiStateFrameLayout = rootView.findViewById(R.id.multi_state_frame_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // The back image defers to the activity's back handling rather than popping this fragment
        // itself.
        rootView.findViewById(R.id.image_back).setOnClickListener(v -> activityBackPress());
        return super.onBindView(rootView);
    }

    /**
     * The component id lives only in a field; it is saved here and written back after recreation.
     */
    @Override
    protected List<VariableHolder> willSaveVariables() {
        List<VariableHolder> variableHolders = super.willSaveVariables();
        variableHolders.add(new VariableHolder(componentId, new OnAsyncSetter<Object>() {
            @Override
            public void onObjectResult(Object data) {
                // The value was saved as a boxed long, so the cast back to Long holds.
                componentId = (Long) data;
            }
        }));
        return variableHolders;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // try-with-resources closes the Realm after reading. copyFromRealm has already turned the
        // rows into unmanaged objects, so the list stays usable after the close.
        try (Realm realm = Realm.getDefaultInstance()) {
            // Reads componentId as it stands at this point; an unset id is 0.
            fillItemList(new ArrayList<>(realm.copyFromRealm(getComponentRows(realm, componentId).blockingGet())));
        }
    }

    @Override
    protected MultiStateFrameLayout initMultiStateLayout() {
        return multiStateFrameLayout;
    }

    @Override
    protected RecyclerView initRecyclerView() {
        return recyclerView;
    }

    @Override
    protected BaseListFragmentPresenter<BaseListFragmentView<T>> initPresenter() {
        // A plain presenter is enough here because the rows are loaded directly from Realm in
        // onViewCreated, not by the presenter.
        return new BaseListFragmentPresenterImpl<>();
    }

    @Override
    protected BaseListFragmentView<T> initBaseView() {
        return this;
    }

    public abstract static class Builder<B extends Builder<B, F>, F extends BaseComponentListFragment<?, ?>>
            extends BaseFragment.CoreBuilder<B, F> {
        private long componentId;

        @SuppressWarnings("unchecked")
        public B componentId(long componentId) {
            this.componentId = componentId;
            return (B) this;
        }

        @Override
        public F build() {
            F fragment = super.build();
            ((BaseComponentListFragment<?, ?>) fragment).componentId = componentId;
            return fragment;
        }
    }
}
