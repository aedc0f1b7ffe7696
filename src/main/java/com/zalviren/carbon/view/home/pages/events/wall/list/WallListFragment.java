/*
 * Lists an event wall component's posts through an injected presenter and lets the user write,
 * like, open, delete or report posts. The Builder writes event id, component id, timezone and
 * parent container id into plain fields after the base build. initDagger injects the presenter
 * from a wall subcomponent that is built once and later handed to the post detail. After the views
 * are bound, onViewCreated asks the presenter for the list. Row taps either go to the presenter or
 * leave as an event-bus post. The presenter calls back through the view methods to open a detail,
 * show or hide the new-posts banner, empty the caption field or return home.
 */
package com.zalviren.carbon.view.home.pages.events.wall.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.events.wall.WallModule;
import com.zalviren.carbon.dagger.controller.home.events.wall.WallSubComponent;
import com.zalviren.carbon.model.entity.Post;
import com.zalviren.carbon.model.event.OpenPostDetailEvent;
import com.zalviren.carbon.view.base.paginated.BasePaginatedListFragment;
import com.zalviren.carbon.view.home.HomeActivity;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.zalviren.carbon.view.home.pages.events.wall.detail.WallPostDetailToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.wall.list.adapter.WallPostAdapter;
import com.drarerex.frame.provider.builder.BottomSheetBuilder;
import com.drarerex.frame.view.base.BasePresenterImpl;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import javax.inject.Inject;

/**
 * An event's wall component: its posts page by page, newest first.
 */
public class WallListFragment
        extends BasePaginatedListFragment<Post, RecyclerView, WallPostAdapter, WallListView, WallListPresenter>
        implements WallListView, WallPostAdapter.PostActionListener {

    /**
     * Package-private, so WallListFragment_MembersInjector in the same package can assign it.
     */
    @Inject
    WallListPresenter presenterWallList;

    /**
     * Set only in Builder.build; together with componentId it selects the posts the presenter
     * loads.
     */
    private long eventId;
    private long componentId;
    /**
     * Passed to the adapter for date formatting and on to the post detail.
     */
    private String timezone;
    /**
     * Id of the parent container where the post detail replaces this fragment; the detail receives
     * it too.
     */
    private int parentBaseContainerId;
    /**
     * Cached, so this fragment's injection and every detail opened from it use one subcomponent
     * instance.
     */
    private WallSubComponent wallSubComponent;

    private RecyclerView recyclerWallList;
    private MultiStateFrameLayout multiStateFrameLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View textLoadNewPosts;
    private EditText editPostCaption;

    // region LIFECYCLE

    @Override
    protected void initDagger() {
        super.initDagger();
        // initPresenter returns the field this fills, so it gives a presenter only after this has
        // run.
        getWallSubComponent().inject(this);
    }

    public WallSubComponent getWallSubComponent() {
        // Built on the first call from the landing page's subcomponent with a new WallModule, then
        // reused on every later call.
        if (wallSubComponent == null)
            wallSubComponent = EventLandingFragment.getEventLandingSubComponent().createWallSubComponent(new WallModule());
        return wallSubComponent;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_wall_list;
    }

    @Override
    protected WallListPresenter initPresenter() {
        return presenterWallList;
    }

    @Override
    protected WallListView initBaseView() {
        return this;
    }

    @Override
    protected View onBindView(View rootView) {
        recyclerWallList = rootView.findViewById(R.id.recycler_wall_list);
        multiStateFrameLayout = rootView.findViewById(R.id.multiStateFrameLayout_wall_list);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_wall_list);
        textLoadNewPosts = rootView.findViewById(R.id.text_load_new_posts);
        // A banner tap does the same as a swipe: it hides the banner, then refreshes.
        textLoadNewPosts.setOnClickListener(v -> onRefresh());
        editPostCaption = rootView.findViewById(R.id.edit_post_caption);
        // The caption is sent as typed, even when empty; the field is emptied only when the
        // presenter calls clearPostInput.
        rootView.findViewById(R.id.text_send_post).setOnClickListener(v -> presenter.createPost(editPostCaption.getText().toString()));
        // The fields are assigned before the base binding because initRecyclerView,
        // initMultiStateLayout and initSwipeRefreshLayout return them.
        return super.onBindView(rootView);
    }

    @Override
    protected RecyclerView initRecyclerView() {
        return recyclerWallList;
    }

    @Override
    protected WallPostAdapter initRecyclerAdapter() {
        // The timezone is read when the adapter is created, so the Builder must already have set
        // it.
        return new WallPostAdapter(timezone, this);
    }

    @Override
    protected MultiStateFrameLayout initMultiStateLayout() {
        return multiStateFrameLayout;
    }

    @Override
    protected SwipeRefreshLayout initSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    @Override
    protected void onRefresh() {
        // The banner is hidden first, so it does not stay visible while the newest page loads.
        updateLoadNewItemsVisibility(false);
        presenter.refresh();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the view is created, so a rebuilt view loads its list again.
        presenter.executeWallPostList(eventId, componentId);
    }

    // endregion

    // region ADAPTER

    @Override
    public void onPostClick(Post post, boolean isFocusCommentInput) {
        // The tap is not handled here. It goes out on the shared event bus as an
        // OpenPostDetailEvent that carries the focus flag.
        BasePresenterImpl.getEventBusManager().post(new OpenPostDetailEvent(post, isFocusCommentInput));
    }

    @Override
    public void onLikeClick(Post post) {
        presenter.updateLikeStatus(post);
    }

    @Override
    public void onOptionsClick(Post post, boolean isMine) {
        // The sheet holds exactly one item: delete for the user's own post, report for any other.
        BottomSheetBuilder builder = new BottomSheetBuilder();
        if (isMine)
            builder.addItem(R.string.wall_delete_post).setOnClick(() -> presenter.deletePost(post)).add();
        else
            builder.addItem(R.string.wall_report_post).setOnClick(() -> presenter.reportPost(post)).add();
        // dialogManager comes from the base fragment; the chosen action runs through the
        // presenter.
        dialogManager.showBottomSheetDialog(builder);
    }

    // endregion

    // region VIEW

    @Override
    public void openPostDetail(Post post, boolean isFocusCommentInput) {
        // The detail replaces this fragment in the parent container. It gets the same wall
        // subcomponent, timezone and container id, so it can open further pages the same way.
        replaceFragmentInParent(parentBaseContainerId, new WallPostDetailToolbarFragment.Builder()
                .eventId(eventId)
                .post(post)
                .timezone(timezone)
                .isFocusCommentInput(isFocusCommentInput)
                .parentBaseContainerId(parentBaseContainerId)
                .wallSubComponent(getWallSubComponent())
                .build());
    }

    @Override
    public void updateLoadNewItemsVisibility(boolean isVisible) {
        // The presenter may call before onBindView has set the view, hence the null check.
        if (textLoadNewPosts != null) textLoadNewPosts.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void clearPostInput() {
        if (editPostCaption != null) editPostCaption.setText("");
    }

    @Override
    public void goToHome() {
        // FLAG_ACTIVITY_CLEAR_TOP brings back a HomeActivity already in the task and closes the
        // activities above it, instead of stacking a new copy.
        startActivity(new Intent(getActivity(), HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    // endregion

    public static class Builder extends BaseFragment.CoreBuilder<Builder, WallListFragment> {

        private long eventId;
        private long componentId;
        private String timezone;
        private int parentBaseContainerId;

        public Builder eventId(long eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder componentId(long componentId) {
            this.componentId = componentId;
            return this;
        }

        public Builder timezone(String timezone) {
            this.timezone = timezone;
            return this;
        }

        public Builder parentBaseContainerId(int parentBaseContainerId) {
            this.parentBaseContainerId = parentBaseContainerId;
            return this;
        }

        @Override
        protected Class<WallListFragment> initClass() {
            return WallListFragment.class;
        }

        @Override
        public WallListFragment build() {
            // The base build creates the instance; the values then live only in its fields, not in
            // fragment arguments.
            WallListFragment fragment = super.build();
            fragment.eventId = eventId;
            fragment.componentId = componentId;
            fragment.timezone = timezone;
            fragment.parentBaseContainerId = parentBaseContainerId;
            return fragment;
        }
    }
}
