/*
 * Shows a star rating in quarter-star steps, capped at five stars, next to a label giving the
 * rating count in plural form. The constructor binds the inflated views once, and each setter then
 * updates them directly. Clicks come only from the inner rate area and go to the listener last
 * given to setOnClickListener.
 */
package com.zalviren.carbon.provider.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalviren.carbon.R;
import com.zalviren.carbon.R2;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.ResourceHelper;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class RatingRowView extends RelativeLayout {

    /**
     * Upper bound used by setRating: an input of 6.2 is shown as 5.
     */
    protected static final float MAX_RATING = 5f;
    /**
     * The bar moves in quarter stars, so values such as 3.25 or 3.75 can be shown.
     */
    protected static final float STEP_SIZE = 0.25f;
    protected final String TAG = getClass().getSimpleName();

    @BindView(R2.id.rating_bar)
    protected MaterialRatingBar ratingBar;

    @BindView(R2.id.relative_rate_view)
    protected View relativeRateView;


    @BindView(R2.id.text_rating_count)
    protected TextView textRatingCount;

    private OnClickListener onClickListener;

    public RatingRowView(Context context) {
        this(context, null);
    }

    public RatingRowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RatingRowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        @LayoutRes int layoutId = R.layout.layout_rating_row_view;
        View contentView = LayoutInflater.from(context).inflate(layoutId, this);
        ButterKnife.bind(this, contentView);

        ratingBar.setStepSize(STEP_SIZE);

        // Forwards clicks from the inner rate area rather than the whole row, and ignores them
        // while no listener is set.
        relativeRateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * Overridden to store the listener instead of registering it on the row itself; only taps on
     * relativeRateView reach it, and passing null stops the forwarding.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setRating(float rating) {
        Logger.debug(TAG, "setRating() called with: rating = [" + rating + "]");
        ratingBar.setRating(Math.min(rating, MAX_RATING));
    }

    public void setRatingBarEnabled(boolean enabled) {
        Logger.debug(TAG, "setRatingBarEnabled() called with: enabled = [" + enabled + "]");
        // GONE removes the bar from the layout rather than just blocking input, so false hides it
        // and frees its space.
        ratingBar.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setRatingCount(int ratingCount) {
        Logger.debug(TAG, "setRatingCount() called with: ratingCount = [" + ratingCount + "]");
        // The count both picks the plural form and fills the format argument, so 1 and 12 can read
        // differently.
        textRatingCount.setText(ResourceHelper.getQuantityString(R.plurals.rating, ratingCount, ratingCount));
    }

}
