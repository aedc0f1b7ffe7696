package com.zalviren.carbon.provider.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.CalendarItem;
import com.drarerex.frame.model.Day;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * J20's date strip: one cell per day, seven to the width; a tapped day reaches the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class HorizontalDateViewTest {

    @Test
    public void tappedDayReachesTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HorizontalDateView dateView = new HorizontalDateView(activity);
        activity.setContentView(dateView, new ViewGroup.LayoutParams(700, ViewGroup.LayoutParams.WRAP_CONTENT));

        ArrayList<CalendarItem> days = new ArrayList<>();
        DateTime first = new DateTime(2026, 12, 17, 0, 0, DateTimeZone.UTC);
        for (int i = 0; i < 3; i++) {
            days.add(new CalendarItem(first.plusDays(i)));
        }
        final Day[] tapped = new Day[1];
        dateView.setItemClickListener(item -> tapped[0] = item.getDay()).setCalendarList(days).init(1);
        dateView.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        dateView.layout(0, 0, 700, 200);
        shadowOf(Looper.getMainLooper()).idle();
        dateView.layout(0, 0, 700, 200);

        RecyclerView recyclerView = dateView.findViewById(R.id.recycler_view);
        assertEquals(3, recyclerView.getAdapter().getItemCount());
        View third = recyclerView.getLayoutManager().findViewByPosition(2);
        assertEquals(100, third.getLayoutParams().width);
        assertEquals("19", ((TextView) third.findViewById(R.id.text_day_number)).getText().toString());

        third.performClick();
        assertEquals(new Day(first.plusDays(2)), tapped[0]);
    }
}
