/*
 * Shows one wall post with its likes, its comments and a comment input, and routes the user's taps
 * to the presenter. The Builder writes the event id, post, timezone, keyboard-focus flag, parent
 * container id and injection sub-component into fields. onViewCreated then wires the clicks,
 * embeds a CommentListFragment built from the same values into frame_comment_list, and asks the
 * presenter to load the post. The post field is the shared current post: the presenter reads it
 * through getPost for every action and replaces it through updatePostDetail. Bottom-of-scroll
 * paging, swipe refresh and the load-new-comments banner are all passed on to the nested comment
 * list.
 */
package com.zalviren.carbon.view.home.pages.events.wall.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.events.wall.WallModule;
import com.zalviren.carbon.dagger.controller.home.events.wall.WallSubComponent;
import com.zalviren.carbon.model.entity.Post;
import com.zalviren.carbon.view.home.HomeActivity;
import com.zalviren.carbon.view.home.pages.events.wall.comment.CommentListFragment;
import com.zalviren.carbon.view.home.pages.events.wall.likerlist.LikerListFragment;
import com.zalviren.carbon.view.home.pages.events.wall.list.adapter.WallPostViewHolder;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.drarerex.frame.provider.builder.BottomSheetBuilder;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.utils.KeyboardUtils;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import android.content.Intent;

import javax.inject.Inject;

import butterknife.BindView;

/**
 * One wall post: the post, who liked it, its comments and the comment input.
 */
public class WallPostDetailToolbarFragment extends BaseToolbarFragment<WallPostDetailView, WallPostDetailPresenter>
        implements WallPostDetailView {

    /**
     * Filled by wallSubComponent.inject in initDagger and returned by initPresenter.
     */
    @Inject
    WallPostDetailPresenter presenterWallPostDetail;

    @BindView(R.id.relative_poster_user) RelativeLayout relativePosterUser;
    @BindView(R.id.image_avatar) ImageView imageAvatar;
    @BindView(R.id.text_name) TextView textFullName;
    @BindView(R.id.text_title) TextView textTitle;
    @BindView(R.id.text_company) TextView textCompany;
    @BindView(R.id.text_date) TextView textDate;
    @BindView(R.id.text_caption) TextView textCaption;
    @BindView(R.id.image_post) ImageView imagePost;
    @BindView(R.id.text_like_count) TextView textLikeCount;
    @BindView(R.id.text_comment_count) TextView textCommentCount;
    @BindView(R.id.linear_like) LinearLayout linearLike;
    @BindView(R.id.image_like) ImageView imageLike;
    @BindView(R.id.text_like) TextView textLike;
    @BindView(R.id.linear_comment) LinearLayout linearComment;
    @BindView(R.id.image_comment) ImageView imageComment;
    @BindView(R.id.text_comment) TextView textComment;
    @BindView(R.id.image_more_dots) ImageView imageMoreDots;
    @BindView(R.id.relative_like_line) RelativeLayout relativeLikeLine;
    @BindView(R.id.text_line_like_count) TextView textLineLikeCount;
    @BindView(R.id.relative_edit_input) RelativeLayout relativeEditInput;
    @BindView(R.id.edit_comment_input) EditText editCommentInput;
    @BindView(R.id.text_send_comment) TextView textSendComment;
    /**
     * Its scroll listener, set in onViewCreated, drives paging of the nested comment list.
     */
    @BindView(R.id.nested_scroll_wall_post_detail) NestedScrollView nestedScrollView;
    @BindView(R.id.frame_comment_list) FrameLayout frameCommentList;
    @BindView(R.id.text_load_new_comments) TextView textLoadNewComments;
    /**
     * The included post layout; the WallPostViewHolder created in onViewCreated draws the post
     * into it.
     */
    @BindView(R.id.view_post) View viewPost;
    @BindView(R.id.multiStateFrameLayout_wall_post_detail) MultiStateFrameLayout multiStateFrameLayoutPostDetail;
    @BindView(R.id.swipe_refresh_post_detail) SwipeRefreshLayout srlPostDetail;

    private long eventId;
    /**
     * The current post; the Builder sets the first copy, and updatePostDetail replaces it with
     * each newer one.
     */
    private Post post;
    private String timezone;
    /**
     * When true, the keyboard opens on the comment input as the last step of onViewCreated.
     */
    private boolean isFocusCommentInput;
    /**
     * The parent screen's container, in which the liker list replaces this fragment.
     */
    private int parentBaseContainerId;
    private WallSubComponent wallSubComponent;

    /**
     * Created in onViewCreated; it draws the post into viewPost and reports through isMine whether
     * the post is the user's own.
     */
    private WallPostViewHolder postViewHolder;
    /**
     * Kept so that refresh, paging and the banner can reach the comment list; it is null before
     * onViewCreated, which is why callers check it.
     */
    private CommentListFragment commentListFragment;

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
        return R.layout.fragment_wall_post_detail;
    }

    @Override
    protected WallPostDetailPresenter initPresenter() {
        return presenterWallPostDetail;
    }

    @Override
    protected WallPostDetailView initBaseView() {
        return this;
    }

    @Override
    protected String initToolbarTitle() {
        return ResourceHelper.getString(R.string.wall_post_title);
    }

    @Override
    protected MultiStateFrameLayout initMultiStateLayout() {
        return multiStateFrameLayoutPostDetail;
    }

    @Override
    protected SwipeRefreshLayout initSwipeRefreshLayout() {
        return srlPostDetail;
    }

    @Override
    protected void onRefresh() {
        // Reloads the post, then reuses the banner handler, which hides the banner and refreshes
        // the comments.
        presenter.executePostDetail(eventId, post);
        onTextLoadNewComments();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must exist before the executePostDetail call below, because that call reaches
        // setupPostDetail, which binds through this holder.
        postViewHolder = new WallPostViewHolder(viewPost);
        linearLike.setOnClickListener(v -> presenter.updateLikeStatus());
        // The comment button only opens the keyboard on the input; sending is done through
        // onTextSendCommentClick.
        linearComment.setOnClickListener(v -> KeyboardUtils.showKeyboard(getActivity(), editCommentInput));
        imageMoreDots.setOnClickListener(v -> showPostOptions());
        textLoadNewComments.setOnClickListener(v -> onTextLoadNewComments());
        // canScrollVertically(1) is false once the view cannot move further down, so every scroll
        // event at the bottom asks for the next comment page; the cast picks NestedScrollView's
        // own listener type over the View overload.
        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, x, y, oldX, oldY) -> {
            if (!v.canScrollVertically(1) && commentListFragment != null) commentListFragment.loadMoreComments();
        });

        // The comment list receives the same ids, post, timezone and sub-component, so both
        // fragments share one injection graph.
        commentListFragment = new CommentListFragment.Builder()
                .eventId(eventId)
                .post(post)
                .timezone(timezone)
                .wallSubComponent(wallSubComponent)
                .build();
        // The comment list starts its own first load in its onViewCreated; this fragment only
        // requests the post.
        replaceFragment(R.id.frame_comment_list, commentListFragment);

        // The given copy is drawn at once and then refreshed from the server.
        presenter.executePostDetail(eventId, post);
        // Opened last, after the views and the child fragment are in place.
        if (isFocusCommentInput) KeyboardUtils.showKeyboard(getActivity(), editCommentInput);
    }

    @Override
    public void onNavigationClick() {
        activityBackPress();
    }

    // endregion

    // region CLICKS

    void onRelativeLikeLine() {
        // The liker list replaces this screen in the parent's container rather than inside this
        // fragment, and it receives that container id as well.
        replaceFragmentInParent(parentBaseContainerId, new LikerListFragment.Builder()
                .eventId(eventId)
                .componentId(post.getComponentId())
                .postId(post.getId())
                .timezone(timezone)
                .wallSubComponent(wallSubComponent)
                .parentBaseContainerId(parentBaseContainerId)
                .build());
    }

    void onTextSendCommentClick() {
        // Sends the raw text; the presenter drops blank input and trims everything else.
        presenter.postComment(editCommentInput.getText().toString());
    }

    private void onTextLoadNewComments() {
        // The banner is hidden before the reload; the comment list can show it again through
        // updateLoadNewItemsVisibility.
        showLoadNewComments(false);
        if (commentListFragment != null) commentListFragment.refreshComments();
    }

    private void showPostOptions() {
        BottomSheetBuilder builder = new BottomSheetBuilder();
        // Own posts offer delete and other posts offer report, so the sheet always holds exactly
        // one item.
        if (postViewHolder.isMine())
            builder.addItem(R.string.wall_delete_post).setOnClick(() -> presenter.deletePost()).add();
        else
            builder.addItem(R.string.wall_report_post).setOnClick(() -> presenter.reportPost()).add();
        dialogManager.showBottomSheetDialog(builder);
    }

    // endregion

    // region VIEW

    @Override
    public Post getPost() {
        return post;
    }

    @Override
    public void setupPostDetail(Post post) {
        // The first drawing and later updates share one path, so the post field, the holder and
        // the like line always change together.
        updatePostDetail(post);
    }

    @Override
    public void updatePostDetail(Post post) {
        this.post = post;
        postViewHolder.bind(post, timezone);
        textLineLikeCount.setText(ResourceHelper.getFormattedString(R.string.wall_like_count, post.getLikeCount()));
    }

    @Override
    public void scrollToTopComment() {
        // Scrolls the outer view so the top edge of the comment frame, where the comment list
        // begins, comes into view.
        nestedScrollView.smoothScrollTo(0, frameCommentList.getTop());
    }

    @Override
    public void clearCommentInputAfterInsert() {
        editCommentInput.setText("");
        // Runs only after a successful send; the scroll to the comments follows it.
        KeyboardUtils.hideKeyboard(getActivity());
    }

    public void showLoadNewComments(boolean isVisible) {
        // Shown on request from the nested comment list, and hidden again when tapped or on
        // refresh.
        textLoadNewComments.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void goToHome() {
        // Opens HomeActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above an
        // existing instance in the task.
        startActivity(new Intent(getActivity(), HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    // endregion

    public static class Builder extends BaseFragment.CoreBuilder<Builder, WallPostDetailToolbarFragment> {

        private long eventId;
        private Post post;
        private String timezone;
        private boolean isFocusCommentInput;
        private int parentBaseContainerId;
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

        public Builder isFocusCommentInput(boolean isFocusCommentInput) {
            this.isFocusCommentInput = isFocusCommentInput;
            return this;
        }

        public Builder parentBaseContainerId(int parentBaseContainerId) {
            this.parentBaseContainerId = parentBaseContainerId;
            return this;
        }

        public Builder wallSubComponent(WallSubComponent wallSubComponent) {
            this.wallSubComponent = wallSubComponent;
            return this;
        }

        @Override
        protected Class<WallPostDetailToolbarFragment> initClass() {
            return WallPostDetailToolbarFragment.class;
        }

        @Override
        public WallPostDetailToolbarFragment build() {
            // super.build creates the instance, and the builder's values are then written directly
            // into its fields.
            WallPostDetailToolbarFragment fragment = super.build();
            fragment.eventId = eventId;
            fragment.post = post;
            fragment.timezone = timezone;
            fragment.isFocusCommentInput = isFocusCommentInput;
            fragment.parentBaseContainerId = parentBaseContainerId;
            fragment.wallSubComponent = wallSubComponent;
            return fragment;
        }
    }
}
