package com.zalviren.carbon.provider.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.zalviren.carbon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * J21's rate entry: the row caps the rating at five, counts the ratings and opens the rating on a
 * tap of its rate view.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingRowViewTest {

    @Test
    public void rowShowsTheRatingAndOpensTheRating() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RatingRowView row = new RatingRowView(activity);
        final int[] clicks = new int[1];
        row.setOnClickListener(v -> clicks[0]++);

        row.setRating(7f);
        row.setRatingCount(3);

        assertEquals(5f, ((MaterialRatingBar) row.findViewById(R.id.rating_bar)).getRating(), 0f);
        assertEquals("3 ratings", ((TextView) row.findViewById(R.id.text_rating_count)).getText().toString());
        row.findViewById(R.id.relative_rate_view).performClick();
        assertEquals(1, clicks[0]);
    }
}
