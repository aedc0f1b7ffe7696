/*
 * Shows a rating screen for one RatingDetailItem that the Builder hands in with a result callback,
 * then returns the user's rating, review and anonymity choice through that callback. The Builder
 * copies both values onto the new fragment after building it. onViewCreated then fills the rating
 * bar, review box and anonymity switch from the item, and closes at once if no item was given.
 * Submitting writes the widget values back into the same item object, passes it to the callback
 * and then leaves the screen through onBackClick, which hides the keyboard first.
 */
package com.zalviren.carbon.view.rating.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.RatingDetailItem;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.utils.KeyboardUtils;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public abstract class BaseRatingDetailFragment<BaseRatingDetailViewT extends BaseRatingDetailView,
        BaseRatingDetailPresenterT extends BaseRatingDetailPresenter<BaseRatingDetailViewT>>
extends BaseFragment<BaseRatingDetailViewT, BaseRatingDetailPresenterT>
implements BaseRatingDetailView {
  /**
   * Item shown and edited in place; submit changes this instance and hands the same object to the
   * callback, so the caller sees the edits on the reference it passed to the Builder.
   */
  protected RatingDetailItem ratingDetailItem;

  @BindView(R.id.rating_bar)
  protected MaterialRatingBar ratingBar;

  @BindView(R.id.linear_review)
  protected LinearLayout linearReview;

  @BindView(R.id.edit_review)
  protected EditText editReview;

  @BindView(R.id.linear_rate_anonymously)
  protected LinearLayout linearRateAnonymously;

  @BindView(R.id.switch_rate_anonymously)
  protected Switch switchRateAnonymously;

  @BindView(R.id.multiStateFrameLayout_rating_detail)
  protected MultiStateFrameLayout multiStateFrameLayout;

  @BindView(R.id.text_submit)
  protected TextView textSubmit;

  /**
   * Receives the edited item on submit; when null, submit skips validation and saving and only
   * closes the screen.
   */
  private OnAsyncSetter<RatingDetailItem> onAsyncSetter;

  /**
   * Lowest rating accepted on submit; a bar value of 0, or anything under 1, is rejected with an
   * error snackbar.
   */
  protected static final float MIN_RATING = 1;

  @Override
  protected int initLayoutId() {
    return R.layout.fragment_rating_detail;
  }

  @Override
  protected MultiStateFrameLayout initMultiStateLayout() {
    return multiStateFrameLayout;
  }

  @OnClick(R.id.text_back)
  @Override
  public void onBackClick() {
    Logger.debug(TAG, "onBackClick() called");
    // The keyboard is hidden before the back press so it is not left open once this screen goes
    // away.
    KeyboardUtils.hideKeyboard(getBaseActivity());
    activityBackPress();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Also hides the keyboard here, covering exits that do not pass through onBackClick.
    KeyboardUtils.hideKeyboard(getBaseActivity());
  }

  @OnClick(R.id.text_submit)
  protected void onSubmitClick() {
    Logger.debug(TAG, "onSubmitClick() called");
    KeyboardUtils.hideKeyboard(getBaseActivity());
    // Validation and saving happen only when a callback is set; in both cases the method ends by
    // closing the screen through onBackClick.
    if (onAsyncSetter != null) {
      // The submit text is enabled for any rating above 0, so a value such as 0.5 can still reach
      // this check. It fails against MIN_RATING of 1, shows the error and keeps the screen open
      // without calling back.
      if (ratingBar.getRating() < MIN_RATING) {
        showSnackbarError(R.string.rate_min_error);
        return;
      }
      // Values are read from the widgets, not from the item, so the item holds what the user left
      // on screen; the review is taken from the box even when the review row is hidden.
      ratingDetailItem.setUserRating(ratingBar.getRating());
      ratingDetailItem.setRateAnonymously(switchRateAnonymously.isChecked());
      ratingDetailItem.setUserReview(editReview.getText().toString());
      onAsyncSetter.onObjectResult(ratingDetailItem);
    }
    onBackClick();
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // A missing item cannot be shown, so the else branch leaves the screen right away.
    if (ratingDetailItem != null) {
      ratingBar.setRating(ratingDetailItem.getUserRating());
      // The rating is read back from the bar after setting it, so the submit state follows the
      // value the bar actually holds rather than the raw item value.
      final float rating = ratingBar.getRating();
      textSubmit.setEnabled(rating > 0);
      // Keeps submit in step with the bar: clearing it to 0 disables submit, and choosing 1
      // enables it again.
      ratingBar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
        @Override
        public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
          textSubmit.setEnabled(rating > 0);
        }
      });
      final boolean isReviewEnabled = ratingDetailItem.isReviewEnabled();
      linearReview.setVisibility(isReviewEnabled ? View.VISIBLE : View.GONE);
      // The anonymity row needs both flags; with reviews disabled it stays hidden even if
      // anonymous rating is enabled.
      linearRateAnonymously.setVisibility(isReviewEnabled && ratingDetailItem.isRateAnonymouslyEnabled()
          ? View.VISIBLE : View.GONE);
      if (isReviewEnabled) {
        final String userReview = ratingDetailItem.getUserReview();
        // An empty stored review leaves the box as it is instead of writing an empty string into
        // it.
        if (TextUtilsFrame.isNotEmpty(userReview)) {
          editReview.setText(userReview);
        }
        // The switch is restored only when reviews are enabled; otherwise it is left untouched,
        // and whatever it holds is still saved on submit.
        switchRateAnonymously.setChecked(ratingDetailItem.isRateAnonymously());
      }
    } else {
      onBackClick();
    }
  }

  protected void setOnAsyncSetter(OnAsyncSetter<RatingDetailItem> onAsyncSetter) {
    this.onAsyncSetter = onAsyncSetter;
  }

  protected void setRatingDetailItem(RatingDetailItem ratingDetailItem) {
    this.ratingDetailItem = ratingDetailItem;
  }

  /**
   * Fluent builder whose subclasses pass their own type as BuilderType, so chained calls return
   * the subclass builder; the unchecked casts to BuilderType rely on that self-type rule.
   */
  public static abstract class Builder<BuilderType extends Builder<BuilderType, BaseRatingDetailFragmentT>, BaseRatingDetailFragmentT extends BaseRatingDetailFragment>
  extends CoreBuilder<BuilderType, BaseRatingDetailFragmentT> {
    private OnAsyncSetter<RatingDetailItem> onAsyncSetter;
    private RatingDetailItem ratingDetailItem;

    public BuilderType onAsyncSetter(OnAsyncSetter<RatingDetailItem> onAsyncSetter) {
      this.onAsyncSetter = onAsyncSetter;
      return (BuilderType) this;
    }

    public BuilderType ratingDetailItem(RatingDetailItem ratingDetailItem) {
      this.ratingDetailItem = ratingDetailItem;
      return (BuilderType) this;
    }

    @Override
    public BaseRatingDetailFragmentT build() {
      // The parent builder creates the fragment, and the item and callback are set afterwards; if
      // ratingDetailItem was never called, the item stays null and onViewCreated closes the
      // screen.
      final BaseRatingDetailFragmentT baseRatingDetailFragment = super.build();
      baseRatingDetailFragment.setRatingDetailItem(ratingDetailItem);
      baseRatingDetailFragment.setOnAsyncSetter(onAsyncSetter);
      return baseRatingDetailFragment;
    }
  }

  private void makeWindowFit(boolean fit) {
    final Activity baseActivity = getBaseActivity();
    if (baseActivity == null || baseActivity.isFinishing()) {
      return;
    }
    Window window = baseActivity.getWindow();
    if (window != null) {
      window.setSoftInputMode(fit
          ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
          : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }
  }

}
