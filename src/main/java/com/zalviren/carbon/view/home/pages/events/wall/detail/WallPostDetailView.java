/*
 * Contract the wall post detail screen fulfils for its presenter. It covers the shown Post, the
 * comment-input and scroll hooks, the int-based multi-state layout (loading, load more, content,
 * error, no data), messages and dialogs, and navigation. It repeats the state, message and
 * navigation signatures that LikerListView also declares.
 */
package com.zalviren.carbon.view.home.pages.events.wall.detail;

import androidx.annotation.StringRes;

import com.zalviren.carbon.model.entity.Post;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.activity.BaseActivity;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentView;

public interface WallPostDetailView extends BaseToolbarFragmentView {

    BaseFragment getSelf();

    BaseActivity getBaseActivity();

    boolean isActive();

    Post getPost();

    void setupPostDetail(Post post);

    void updatePostDetail(Post post);

    void scrollToTopComment();

    void clearCommentInputAfterInsert();

    int getViewState();

    void setMultiStateFrameLayoutState(int state);

    void onLoadState();

    void onLoadMoreState();

    void onContentState();

    /**
     * Error and no-data states each have one overload that takes a description string and one that
     * takes none.
     */
    void onErrorState(String description);

    void onErrorState();

    void onNoDataState(String description);

    void onNoDataState();

    void showToast(String msg);

    void showToast(@StringRes int stringId);

    void showSnackbar(String msg);

    void showSnackbar(@StringRes int stringId);

    void showSnackbarError(String msg);

    void showSnackbarError(@StringRes int stringId);

    void showSnackbarError(String msg, boolean retry);

    void showInfoDialog(String title, String description);

    void showInfoDialog(@StringRes int titleId, @StringRes int descriptionId);

    void showInfoDialog(String description);

    void showInfoDialog(@StringRes int descriptionId);

    void showInfoDialog(String title, String description, OnAsyncSetter<Integer> asyncSetter);

    void showInfoDialog(@StringRes int titleId, @StringRes int descriptionId, OnAsyncSetter<Integer> asyncSetter);

    void showErrorDialog(String errorDescription);

    void showErrorDialog(@StringRes int errorDescriptionId);

    void showErrorDialog(String errorDescription, OnAsyncSetter<Integer> asyncSetter);

    void showErrorDialog(@StringRes int errorDescriptionId, OnAsyncSetter<Integer> asyncSetter);

    void setMenuVisibility(boolean visible);

    void onRetry();

    void onResumeOnReturn();

    void onNavigationClick();

    void activityBackPress();

    boolean onBackPressed();

    boolean isInsider();

    void goToHome();

    int initBackStackCountLimitOnBackPress();

    void runOnMainThread(Runnable runnable);
}
