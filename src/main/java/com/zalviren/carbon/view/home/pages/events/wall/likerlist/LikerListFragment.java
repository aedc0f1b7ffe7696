/*
 * Lists the attendees who liked one wall post, reusing the paged attendee-list base with a liker
 * adapter. The Builder supplies the post's component id, post id and injection sub-component; the
 * event id and other shared values come from the base builder. onViewCreated sets the toolbar
 * title and asks the presenter for the likers of that event, component and post. The three ids are
 * also saved with the fragment's state and written back on recreation, while the sub-component is
 * created again in initDagger.
 */
package com.zalviren.carbon.view.home.pages.events.wall.likerlist;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.events.wall.WallModule;
import com.zalviren.carbon.dagger.controller.home.events.wall.WallSubComponent;
import com.zalviren.carbon.model.entity.MiniAttendee;
import com.zalviren.carbon.view.home.pages.events.attendeelist.base.BaseAttendeeListFragment;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.zalviren.carbon.view.home.pages.events.wall.likerlist.adapter.LikerListAdapter;
import com.drarerex.frame.model.VariableHolder;
import com.drarerex.frame.provider.widget.OnAsyncSetter;

import java.util.List;

import javax.inject.Inject;

/**
 * Who liked one wall post, page by page.
 */
public class LikerListFragment extends BaseAttendeeListFragment<MiniAttendee, LikerListAdapter, LikerListView, LikerListPresenter>
        implements LikerListView {

    /**
     * Filled by wallSubComponent.inject in initDagger and returned by initPresenter.
     */
    @Inject
    LikerListPresenter presenterLikerList;

    /**
     * Set by Builder.build or restored from saved state; together with eventId, these ids name the
     * post whose likers are loaded.
     */
    private long componentId;
    private long postId;
    private WallSubComponent wallSubComponent;

    @Override
    protected void initDagger() {
        super.initDagger();
        // After recreation the builder's sub-component is gone; a new one is made, as the wall
        // list does.
        if (wallSubComponent == null)
            wallSubComponent = EventLandingFragment.getEventLandingSubComponent().createWallSubComponent(new WallModule());
        wallSubComponent.inject(this);
    }

    /**
     * The ids live only in fields; they are saved here and written back after recreation.
     */
    @Override
    protected List<VariableHolder> willSaveVariables() {
        // The base class's holders are kept and three more are appended; each holder pairs a
        // current value with the setter that writes it back.
        List<VariableHolder> variableHolders = super.willSaveVariables();
        variableHolders.add(new VariableHolder(eventId, new OnAsyncSetter<Object>() {
            @Override
            public void onObjectResult(Object result) {
                // The saved value comes back as an Object holding the boxed Long and is unboxed
                // here; a value of any other type would throw a ClassCastException.
                eventId = (long) result;
            }
        }));
        variableHolders.add(new VariableHolder(componentId, new OnAsyncSetter<Object>() {
            @Override
            public void onObjectResult(Object result) {
                componentId = (long) result;
            }
        }));
        variableHolders.add(new VariableHolder(postId, new OnAsyncSetter<Object>() {
            @Override
            public void onObjectResult(Object result) {
                postId = (long) result;
            }
        }));
        return variableHolders;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_liker_list;
    }

    @Override
    protected LikerListPresenter initPresenter() {
        return presenterLikerList;
    }

    @Override
    protected LikerListView initBaseView() {
        return this;
    }

    @Override
    protected LikerListAdapter initRecyclerAdapter() {
        // itemClickListener comes from the base attendee list, so row taps are handled there.
        return new LikerListAdapter(itemClickListener);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Toolbar) view.findViewById(R.id.t)).setTitle(R.string.wall_likers_title);
        // The ids must already be set, by the builder or by restored state, when this request is
        // made.
        presenter.executePostLiker(eventId, componentId, postId);
    }

    public static class Builder extends BaseAttendeeListFragment.Builder<MiniAttendee, Builder, LikerListFragment> {

        private long componentId;
        private long postId;
        private WallSubComponent wallSubComponent;

        public Builder componentId(long componentId) {
            this.componentId = componentId;
            return this;
        }

        public Builder postId(long postId) {
            this.postId = postId;
            return this;
        }

        public Builder wallSubComponent(WallSubComponent wallSubComponent) {
            this.wallSubComponent = wallSubComponent;
            return this;
        }

        @Override
        protected Class<LikerListFragment> initClass() {
            return LikerListFragment.class;
        }

        @Override
        public LikerListFragment build() {
            // The base builder's build runs first; the post's ids and the sub-component are then
            // written into the new fragment's fields.
            LikerListFragment fragment = super.build();
            fragment.componentId = componentId;
            fragment.postId = postId;
            fragment.wallSubComponent = wallSubComponent;
            return fragment;
        }
    }
}
