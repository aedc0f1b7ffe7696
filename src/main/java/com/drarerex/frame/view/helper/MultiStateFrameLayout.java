/*
 * Keeps one extra view per non-content state in a SparseArray keyed by state, adds these views
 * after inflation, and toggles visibility so that only the current state's views show. Children
 * that are not state views count as content: they are visible in the content and load-more states
 * and hidden otherwise. The error view forwards taps to the retry listener. The text and colour
 * setters affect a state view only while it is still of the expected widget type.
 */
package com.drarerex.frame.view.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.drarerex.frame.R;

/**
 * A frame that shows one of its states: the content (its own children), loading, loading more
 * (the content with a progress bar at the bottom), an error with a tap to retry, or no data.
 */
public class MultiStateFrameLayout extends FrameLayout {

    /**
     * State codes double as SparseArray keys; content has no entry, so its visibility rests on the
     * other children.
     */
    public static final int STATE_CONTENT = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOAD_MORE = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_NO_DATA = 4;

    /**
     * Told when the user taps the error view.
     */
    public interface RetryListener {
        void onRetry();
    }

    private final SparseArray<View> stateViews = new SparseArray<>();
    /**
     * May be set before inflation finishes; onFinishInflate applies it again.
     */
    private int state = STATE_CONTENT;
    private RetryListener retryListener;

    public MultiStateFrameLayout(Context context) {
        this(context, null);
    }

    public MultiStateFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One padding value shared by the error and no-data texts.
        int padding = getResources().getDimensionPixelSize(R.dimen.frame_state_padding);

        ProgressBar loading = new ProgressBar(context);
        stateViews.put(STATE_LOADING, loading);

        ProgressBar loadMore = new ProgressBar(context);
        stateViews.put(STATE_LOAD_MORE, loadMore);

        TextView error = new TextView(context);
        error.setGravity(Gravity.CENTER);
        error.setPadding(padding, padding, padding, padding);
        error.setText(R.string.frame_error_text);
        // The listener is read at tap time, so setting it later still takes effect.
        error.setOnClickListener(v -> {
            if (retryListener != null) {
                retryListener.onRetry();
            }
        });
        stateViews.put(STATE_ERROR, error);

        TextView noData = new TextView(context);
        noData.setGravity(Gravity.CENTER);
        noData.setPadding(padding, padding, padding, padding);
        noData.setText(R.string.frame_no_data_text);
        stateViews.put(STATE_NO_DATA, noData);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // State views are added after the inflated children, so in a FrameLayout they draw on top
        // of the content.
        for (int i = 0; i < stateViews.size(); i++) {
            attachStateView(stateViews.keyAt(i), stateViews.valueAt(i));
        }
        // Applies any state set before inflation, hiding the views that do not belong to it.
        setState(state);
    }

    private void attachStateView(int forState, View view) {
        // A view that already has a parent is not added again; addView throws for a child that
        // already has a parent.
        if (view.getParent() == null) {
            // The load-more bar sits at the bottom centre over the visible content; the other
            // state views are centred.
            int gravity = forState == STATE_LOAD_MORE ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.CENTER;
            addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        }
    }

    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * A clickable frame takes the taps that fall on its state views, so they do not reach the
     * views behind.
     */
    public void setBackgroundClickable(boolean clickable) {
        setClickable(clickable);
    }

    public int getState() {
        return state;
    }

    /**
     * Shows the views of the state and hides the others.
     */
    public void setState(int state) {
        this.state = state;
        boolean contentVisible = state == STATE_CONTENT || state == STATE_LOAD_MORE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // indexOfValue compares by identity; a negative result marks a content child.
            int index = stateViews.indexOfValue(child);
            // Example: STATE_LOAD_MORE shows the content children and the load-more bar, and hides
            // the loading, error and no-data views.
            boolean visible = index >= 0 ? stateViews.keyAt(index) == state : contentVisible;
            child.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Shows the view, in place of the default one, for the state.
     */
    public void setViewForState(View view, int forState) {
        View old = stateViews.get(forState);
        // The old view is removed only if this frame holds it.
        if (old != null && old.getParent() == this) {
            removeView(old);
        }
        stateViews.put(forState, view);
        // Attaches at once, even before inflation finishes; onFinishInflate then skips it because
        // it already has a parent.
        attachStateView(forState, view);
        setState(state);
    }

    public View getViewForState(int forState) {
        return stateViews.get(forState);
    }

    public void setErrorText(String text) {
        View view = stateViews.get(STATE_ERROR);
        // If the error view was replaced by something other than a TextView, this setter does
        // nothing.
        if (view instanceof TextView) {
            ((TextView) view).setText(text != null ? text : getContext().getString(R.string.frame_error_text));
        }
    }

    public void setErrorText(@StringRes int textRes) {
        setErrorText(getContext().getString(textRes));
    }

    public void setNoDataText(String text) {
        View view = stateViews.get(STATE_NO_DATA);
        if (view instanceof TextView) {
            ((TextView) view).setText(text != null ? text : getContext().getString(R.string.frame_no_data_text));
        }
    }

    public void setErrorTintColorResId(@ColorRes int colorResId) {
        View view = stateViews.get(STATE_ERROR);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(ContextCompat.getColor(getContext(), colorResId));
        }
    }

    public void setProgressBarColorResId(@ColorRes int colorResId) {
        ColorStateList tint = ColorStateList.valueOf(ContextCompat.getColor(getContext(), colorResId));
        // Both progress bars get the same tint; a replacement that is not a ProgressBar is left
        // unchanged.
        for (int forState : new int[]{STATE_LOADING, STATE_LOAD_MORE}) {
            View view = stateViews.get(forState);
            if (view instanceof ProgressBar) {
                ((ProgressBar) view).setIndeterminateTintList(tint);
            }
        }
    }
}
