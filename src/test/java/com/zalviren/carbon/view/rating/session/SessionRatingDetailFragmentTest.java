/*
 * Opens the session rating fragment inside a NestActivity through a Builder subclass that makes a
 * recording fragment. The test sets half a star and presses submit. It then checks that nothing
 * reached the async result callback and that the minimum-rating error went to the snackbar. The
 * recording fragment keeps the snackbar message instead of showing it, and the result array
 * collects what onObjectResult receives.
 */
package com.zalviren.carbon.view.rating.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.RatingDetailItem;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.activity.nest.NestActivity;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J23: the session rating screen refuses a rating under one star.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRatingDetailFragmentTest {

    /**
     * Overrides showSnackbarError to keep the last message in a field for the test to compare.
     */
    public static class RecordingFragment extends SessionRatingDetailFragment {
        String snackbarError;

        @Override
        public void showSnackbarError(String message) {
            snackbarError = message;
        }
    }

    public static class RecordingBuilder extends SessionRatingDetailFragment.Builder {
        @Override
        protected Class initClass() {
            return RecordingFragment.class;
        }
    }

    /**
     * Stays null unless the fragment hands a rating back, which the test asserts does not happen.
     */
    private final RatingDetailItem[] result = new RatingDetailItem[1];

    private RecordingFragment open(NestActivity activity) {
        RecordingFragment fragment = (RecordingFragment) new RecordingBuilder()
                .ratingDetailItem(new RatingDetailItem())
                .onAsyncSetter(new OnAsyncSetter<RatingDetailItem>() {
                    @Override
                    public void onObjectResult(RatingDetailItem item) {
                        result[0] = item;
                    }
                })
                .build();
        // commitNow attaches the fragment at once and the looper idle runs posted work, so its
        // view exists on return.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void ratingUnderOneStarIsRefused() {
        NestActivity activity = Robolectric.buildActivity(NestActivity.class).setup().get();
        RecordingFragment fragment = open(activity);

        ((MaterialRatingBar) fragment.getView().findViewById(R.id.rating_bar)).setRating(0.5f);
        // The rating was set to 0.5, below one star, directly on the bar; after the click, idling
        // the looper runs any posted handling before the checks.
        fragment.getView().findViewById(R.id.text_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(result[0]);
        assertEquals(activity.getString(R.string.rate_min_error), fragment.snackbarError);
    }
}
