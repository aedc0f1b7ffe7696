/*
 * Shows the comments of one wall post as a paged list nested inside the post detail screen. The
 * post detail creates it through its Builder, which writes the event id, the post, the timezone
 * and the injection sub-component straight into fields. initDagger then injects the presenter, and
 * onViewCreated asks for the first page. After that the post detail drives the list:
 * refreshComments reloads it, and loadMoreComments fetches the next page when the outer scroll
 * view reaches its end. The presenter calls back through updateLoadNewItemsVisibility to show or
 * hide the parent's load-new-comments banner.
 */
package com.zalviren.carbon.view.home.pages.events.wall.comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.events.wall.WallModule;
import com.zalviren.carbon.dagger.controller.home.events.wall.WallSubComponent;
import com.zalviren.carbon.model.entity.Comment;
import com.zalviren.carbon.model.entity.Post;
import com.zalviren.carbon.view.base.paginated.BasePaginatedListFragment;
import com.zalviren.carbon.view.home.HomeActivity;
import com.zalviren.carbon.view.home.pages.events.wall.comment.adapter.CommentAdapter;
import com.zalviren.carbon.view.home.pages.events.wall.detail.WallPostDetailToolbarFragment;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.drarerex.frame.provider.builder.BottomSheetBuilder;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import javax.inject.Inject;

/**
 * A post's comments, newest first, inside the post detail.
 */
public class CommentListFragment
        extends BasePaginatedListFragment<Comment, RecyclerView, CommentAdapter, CommentListView, CommentListPresenter>
        implements CommentListView {

    /**
     * Filled by wallSubComponent.inject in initDagger and returned by initPresenter, so it is null
     * until injection has run.
     */
    @Inject
    CommentListPresenter presenterCommentList;

    /**
     * Set only by Builder.build; the event id together with the post's component id and id
     * addresses the comment list, and the event id is also sent when a comment is deleted.
     */
    private long eventId;
    private Post post;
    /**
     * Handed to the adapter, which formats each comment's creation time in this zone.
     */
    private String timezone;
    /**
     * Given by the parent so that this list and the post detail inject from the same graph.
     */
    private WallSubComponent wallSubComponent;

    private RecyclerView recyclerCommentList;
    private MultiStateFrameLayout multiStateFrameLayout;

    // region LIFECYCLE

    @Override
    protected void initDagger() {
        super.initDagger();
        // After recreation the builder's sub-component is gone; a new one is made, as the wall
        // list does.
        if (wallSubComponent == null)
            wallSubComponent = EventLandingFragment.getEventLandingSubComponent().createWallSubComponent(new WallModule());
        wallSubComponent.inject(this);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_comment_list;
    }

    @Override
    protected CommentListPresenter initPresenter() {
        return presenterCommentList;
    }

    @Override
    protected CommentListView initBaseView() {
        return this;
    }

    @Override
    protected View onBindView(View rootView) {
        recyclerCommentList = rootView.findViewById(R.id.recycler_comment_list);
        multiStateFrameLayout = rootView.findViewById(R.id.multiStateFrameLayout_comment_list);
        return super.onBindView(rootView);
    }

    @Override
    protected RecyclerView initRecyclerView() {
        return recyclerCommentList;
    }

    @Override
    protected CommentAdapter initRecyclerAdapter() {
        // The adapter's option click goes to showCommentOptions, so tapping the dots on a row
        // opens the delete sheet for that row's comment.
        return new CommentAdapter(timezone, this::showCommentOptions);
    }

    @Override
    protected MultiStateFrameLayout initMultiStateLayout() {
        return multiStateFrameLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is requested with the event id plus the post's component id and id; post
        // must have been set by the Builder, or this dereference throws.
        presenter.executeCommentList(eventId, post.getComponentId(), post.getId());
    }

    // endregion

    private void showCommentOptions(Comment comment) {
        // A bottom sheet with a single delete item, whose click passes the event id and the whole
        // comment to the presenter.
        dialogManager.showBottomSheetDialog(new BottomSheetBuilder()
                .addItem(R.string.wall_delete_comment)
                .setOnClick(() -> presenter.deleteComment(eventId, comment))
                .add());
    }

    public void refreshComments() {
        // Delegates to the base presenter's refresh; the post detail calls this on swipe refresh
        // and when its load-new-comments banner is tapped.
        presenter.refresh();
    }

    /**
     * The next page, once the post detail is scrolled to its end.
     */
    public void loadMoreComments() {
        // Fires the base class's endless-scroll load by hand; the parent calls it from its
        // NestedScrollView listener once that view cannot scroll further down.
        getSimpleEndlessScrollListener().onLoadMore();
    }

    // region VIEW

    @Override
    public void updateLoadNewItemsVisibility(boolean isVisible) {
        // The banner belongs to the post detail; when this fragment sits inside any other parent,
        // the call does nothing.
        if (getParentFragment() instanceof WallPostDetailToolbarFragment)
            ((WallPostDetailToolbarFragment) getParentFragment()).showLoadNewComments(isVisible);
    }

    @Override
    public void goToHome() {
        // Returns to HomeActivity; FLAG_ACTIVITY_CLEAR_TOP removes the activities above an
        // existing HomeActivity in the task instead of stacking a new one.
        startActivity(new Intent(getActivity(), HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    // endregion

    public static class Builder extends BaseFragment.CoreBuilder<Builder, CommentListFragment> {

        private long eventId;
        private Post post;
        private String timezone;
        private WallSubComponent wallSubComponent;

        public Builder eventId(long eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder post(Post post) {
            this.post = post;
            return this;
        }

        public Builder timezone(String timezone) {
            this.timezone = timezone;
            return this;
        }

        public Builder wallSubComponent(WallSubComponent wallSubComponent) {
            this.wallSubComponent = wallSubComponent;
            return this;
        }

        @Override
        protected Class<CommentListFragment> initClass() {
            return CommentListFragment.class;
        }

        @Override
        public CommentListFragment build() {
            // super.build creates the instance, and the builder's values are then written directly
            // into its fields.
            CommentListFragment fragment = super.build();
            fragment.eventId = eventId;
            fragment.post = post;
            fragment.timezone = timezone;
            fragment.wallSubComponent = wallSubComponent;
            return fragment;
        }
    }
}
