/*
 * Shows a horizontally scrolling row of calendar items, about seven across the width, where a
 * fling settles on a single item. Callers fill the list with setCalendarList and set a click
 * listener, then call init. After layout, init builds a new CalendarAdapter from the current
 * width, list and listener. Passing a position to init marks that item as selected and scrolls so
 * it sits in the center.
 */
package com.zalviren.carbon.provider.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalviren.carbon.R;
import com.zalviren.carbon.R2;
import com.zalviren.carbon.model.entity.CalendarItem;
import com.zalviren.carbon.view.home.pages.events.agenda.calendar.CalendarAdapter;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.helper.ResourceHelper;

import java.util.ArrayList;

public class HorizontalDateView extends FrameLayout {

    /**
     * Kept so that init can call scrollToPositionWithOffset on the same manager that the
     * constructor installs.
     */
    private final LinearLayoutManager linearLayoutManager;

    @BindView(R2.id.recycler_view)
    protected RecyclerView recyclerView;

    /**
     * The view's own copy of the items, which reaches the screen only through the adapter that
     * init builds.
     */
    private final ArrayList<CalendarItem> calendarItemList = new ArrayList<>();

    /**
     * Subclasses may return another layout, but it must still contain the recycler_view id,
     * because that binding is required.
     */
    protected @LayoutRes
    int initLayoutId() {
        return R.layout.layout_horizontal_date_view;
    }

    private BaseRecyclerAdapter.ItemClickListener<CalendarItem> itemClickListener;

    public HorizontalDateView(@NonNull Context context) {
        this(context, null);
    }

    public HorizontalDateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalDateView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public HorizontalDateView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        @LayoutRes int layoutId = initLayoutId();
        View contentView = LayoutInflater.from(context).inflate(layoutId, this);
        ButterKnife.bind(this, contentView);


        // Horizontal and not reversed; the snap helper below settles a scroll on one item instead
        // of stopping between items.
        linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);

    }

    public void init() {
        // -1 means no item is preselected and no scroll is done.
        init(-1);
    }

    public void init(int pos) {
        // Posted so that the width is read after layout; before layout getWidth returns 0 and
        // every item would be 0 px wide.
        recyclerView.post(() -> {
            int vw = recyclerView.getWidth();
            // Seven items per width with integer division: a list 1080 px wide gives items 154 px
            // wide.
            int viewWidth = recyclerView.getWidth() / 7;
            int itemPadding = ResourceHelper.getDimensionPixelSize(R.dimen.margin_big);
            final CalendarAdapter adapter = new CalendarAdapter(viewWidth, itemPadding, itemClickListener);
            adapter.swapItems(calendarItemList);
            recyclerView.setAdapter(adapter);
            if (pos != -1) {
                adapter.setLastSelectedItemPosition(pos);
                // Offset of the item's left edge that centers it: (1080 - 154) / 2 = 463, so the
                // item spans 463 to 617 around the midpoint at 540.
                int offset = (vw - viewWidth) / 2;
                linearLayoutManager.scrollToPositionWithOffset(pos, offset);
            }
        });
    }

    /**
     * Copies the given items, so later changes to the caller's list have no effect here; returns
     * this so calls can be chained before init.
     */
    public HorizontalDateView setCalendarList(ArrayList<CalendarItem> calendarList) {
        calendarItemList.clear();
        calendarItemList.addAll(calendarList);

        return this;
    }

    /**
     * Read only when init builds the adapter, so it must be set before init to take effect.
     */
    public HorizontalDateView setItemClickListener(BaseRecyclerAdapter.ItemClickListener<CalendarItem> itemClickListener) {
        this.itemClickListener = itemClickListener;
        return this;
    }

}
