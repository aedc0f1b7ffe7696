/*
 * Binds the views of the wall post detail layout into fields of WallPostDetailToolbarFragment,
 * wires two click handlers, and undoes both in unbind. The constructor needs the fragment's
 * inflated root as source. Each lookup is by resource id, and each description string names the
 * field, and the method where there is one, for the exception raised when a required view is
 * absent or has the wrong type. The two clickable views are also kept in private fields so that
 * unbind can detach their listeners after the target's fields are cleared.
 */
package com.zalviren.carbon.view.home.pages.events.wall.detail;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

public class WallPostDetailToolbarFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled. unbind sets it to null, and that is how a second unbind call
   * is detected.
   */
  private WallPostDetailToolbarFragment target;

  /**
   * Kept only so unbind can remove the click listener on the like line. The target's own field is
   * cleared separately.
   */
  private View relativeLikeLineView;

  /**
   * Same role as relativeLikeLineView, for the send-comment view.
   */
  private View textSendCommentView;

  /**
   * Must run on the UI thread. Every lookup is required, so a layout without any one of these ids
   * throws here instead of leaving a null field.
   */
  @UiThread
  public WallPostDetailToolbarFragment_ViewBinding(final WallPostDetailToolbarFragment target,
      View source) {
    this.target = target;

    // Reused holder for the two views that need both a typed field and a click listener.
    View view;
    target.relativePosterUser = Utils.findRequiredViewAsType(source, R.id.relative_poster_user, "field 'relativePosterUser'", RelativeLayout.class);
    target.imageAvatar = Utils.findRequiredViewAsType(source, R.id.image_avatar, "field 'imageAvatar'", ImageView.class);
    target.textFullName = Utils.findRequiredViewAsType(source, R.id.text_name, "field 'textFullName'", TextView.class);
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    target.textCompany = Utils.findRequiredViewAsType(source, R.id.text_company, "field 'textCompany'", TextView.class);
    target.textDate = Utils.findRequiredViewAsType(source, R.id.text_date, "field 'textDate'", TextView.class);
    target.textCaption = Utils.findRequiredViewAsType(source, R.id.text_caption, "field 'textCaption'", TextView.class);
    target.imagePost = Utils.findRequiredViewAsType(source, R.id.image_post, "field 'imagePost'", ImageView.class);
    target.textLikeCount = Utils.findRequiredViewAsType(source, R.id.text_like_count, "field 'textLikeCount'", TextView.class);
    target.textCommentCount = Utils.findRequiredViewAsType(source, R.id.text_comment_count, "field 'textCommentCount'", TextView.class);
    target.linearLike = Utils.findRequiredViewAsType(source, R.id.linear_like, "field 'linearLike'", LinearLayout.class);
    target.imageLike = Utils.findRequiredViewAsType(source, R.id.image_like, "field 'imageLike'", ImageView.class);
    target.textLike = Utils.findRequiredViewAsType(source, R.id.text_like, "field 'textLike'", TextView.class);
    target.linearComment = Utils.findRequiredViewAsType(source, R.id.linear_comment, "field 'linearComment'", LinearLayout.class);
    target.imageComment = Utils.findRequiredViewAsType(source, R.id.image_comment, "field 'imageComment'", ImageView.class);
    target.textComment = Utils.findRequiredViewAsType(source, R.id.text_comment, "field 'textComment'", TextView.class);
    target.imageMoreDots = Utils.findRequiredViewAsType(source, R.id.image_more_dots, "field 'imageMoreDots'", ImageView.class);
    // Looked up untyped first so the same View can be cast into the field, stored for unbind and
    // given a listener. The description names the method because this view also backs a click
    // handler.
    view = Utils.findRequiredView(source, R.id.relative_like_line, "field 'relativeLikeLine' and method 'onRelativeLikeLine'");
    target.relativeLikeLine = Utils.castView(view, R.id.relative_like_line, "field 'relativeLikeLine'", RelativeLayout.class);
    relativeLikeLineView = view;
    // DebouncingOnClickListener ignores further clicks until a re-enable it posts to the main
    // thread has run, so a rapid double tap reaches onRelativeLikeLine once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRelativeLikeLine();
      }
    });
    target.textLineLikeCount = Utils.findRequiredViewAsType(source, R.id.text_line_like_count, "field 'textLineLikeCount'", TextView.class);
    target.relativeEditInput = Utils.findRequiredViewAsType(source, R.id.relative_edit_input, "field 'relativeEditInput'", RelativeLayout.class);
    target.editCommentInput = Utils.findRequiredViewAsType(source, R.id.edit_comment_input, "field 'editCommentInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.text_send_comment, "field 'textSendComment' and method 'onTextSendCommentClick'");
    target.textSendComment = Utils.castView(view, R.id.text_send_comment, "field 'textSendComment'", TextView.class);
    textSendCommentView = view;
    // Same debounced wiring, routing taps on the send text to onTextSendCommentClick. The comment
    // input is only bound here, never read.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTextSendCommentClick();
      }
    });
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_wall_post_detail, "field 'nestedScrollView'", NestedScrollView.class);
    target.frameCommentList = Utils.findRequiredViewAsType(source, R.id.frame_comment_list, "field 'frameCommentList'", FrameLayout.class);
    target.textLoadNewComments = Utils.findRequiredViewAsType(source, R.id.text_load_new_comments, "field 'textLoadNewComments'", TextView.class);
    // Bound as a plain View with no cast, so any view type with this id is accepted.
    target.viewPost = Utils.findRequiredView(source, R.id.view_post, "field 'viewPost'");
    target.multiStateFrameLayoutPostDetail = Utils.findRequiredViewAsType(source, R.id.multiStateFrameLayout_wall_post_detail, "field 'multiStateFrameLayoutPostDetail'", MultiStateFrameLayout.class);
    target.srlPostDetail = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_post_detail, "field 'srlPostDetail'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WallPostDetailToolbarFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.relativePosterUser = null;
    target.imageAvatar = null;
    target.textFullName = null;
    target.textTitle = null;
    target.textCompany = null;
    target.textDate = null;
    target.textCaption = null;
    target.imagePost = null;
    target.textLikeCount = null;
    target.textCommentCount = null;
    target.linearLike = null;
    target.imageLike = null;
    target.textLike = null;
    target.linearComment = null;
    target.imageComment = null;
    target.textComment = null;
    target.imageMoreDots = null;
    target.relativeLikeLine = null;
    target.textLineLikeCount = null;
    target.relativeEditInput = null;
    target.editCommentInput = null;
    target.textSendComment = null;
    target.nestedScrollView = null;
    target.frameCommentList = null;
    target.textLoadNewComments = null;
    target.viewPost = null;
    target.multiStateFrameLayoutPostDetail = null;
    target.srlPostDetail = null;

    // Removing the listeners stops the views holding the anonymous listeners, which capture the
    // fragment. The listener fields are then dropped.
    relativeLikeLineView.setOnClickListener(null);
    relativeLikeLineView = null;
    textSendCommentView.setOnClickListener(null);
    textSendCommentView = null;
  }
}
