/*
 * Binds an AttendeeListFragment's view fields to views found in a layout root and attaches
 * debounced click handlers to the sort and back images. The constructor runs the base binding
 * first and then looks up each required id, failing if one is absent or has the wrong type. The
 * two clickable views are kept in this object so unbind can detach their listeners. unbind
 * reverses all of this once, then hands over to the base class.
 */
package com.zalviren.carbon.view.home.pages.events.attendeelist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalviren.carbon.R;
import com.zalviren.carbon.view.home.pages.events.attendeelist.base.BaseAttendeeListFragment_ViewBinding;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;
import com.drarerex.frame.view.helper.SearchViewFrame;
import com.drarerex.frame.view.helper.TouchConsumerLayout;

public class AttendeeListFragment_ViewBinding extends BaseAttendeeListFragment_ViewBinding {
    private AttendeeListFragment target;

    /**
     * Kept only so unbind can remove the click listener; the fragment's imageSort field points to
     * the same view.
     */
    private View imageSortView;

    /**
     * The back image has no fragment field, so this is the only reference through which its
     * listener can be removed.
     */
    private View imageBackView;

    @UiThread
    public AttendeeListFragment_ViewBinding(AttendeeListFragment target, View source) {
        // The base binding runs before these lookups; unbind clears in the reverse order.
        super(target, source);

        this.target = target;

        target.multiStateFrameLayout = Utils.findRequiredViewAsType(source, R.id.multiStateFrameLayout_attendee_list, "field 'multiStateFrameLayout'", MultiStateFrameLayout.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_attendee_list, "field 'recyclerView'", RecyclerView.class);
        target.textTitle = Utils.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
        View view;
        // One lookup serves both the field and the click method, and the description names both
        // for the error message.
        view = Utils.findRequiredView(source, R.id.image_sort, "field 'imageSort' and method 'onImageSortClick'");
        target.imageSort = Utils.castView(view, R.id.image_sort, "field 'imageSort'", ImageView.class);
        imageSortView = view;
        // Debouncing drops clicks that arrive in quick succession, so onImageSortClick does not
        // run twice for a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onImageSortClick();
            }
        });
        target.imageFilter = Utils.findRequiredViewAsType(source, R.id.image_filter, "field 'imageFilter'", ImageView.class);
        target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SearchViewFrame.class);
        target.multiStateFrameLayoutInner = Utils.findRequiredViewAsType(source, R.id.multiStateFrameLayout_attendee_list_inner, "field 'multiStateFrameLayoutInner'", MultiStateFrameLayout.class);
        target.swipeRefreshAttendeeList = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_attendee_list, "field 'swipeRefreshAttendeeList'", SwipeRefreshLayout.class);
        target.viewPopupAnchor = Utils.findRequiredView(source, R.id.view_popup_anchor, "field 'viewPopupAnchor'");
        target.touchConsumerLayout = Utils.findRequiredViewAsType(source, R.id.frame_search_nest, "field 'touchConsumerLayout'", TouchConsumerLayout.class);
        // Only a method is bound here, so the view is not cast to a narrower type.
        view = Utils.findRequiredView(source, R.id.image_back, "method 'onImageBackClick'");
        imageBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onImageBackClick();
            }
        });
    }

    @Override
    public void unbind() {
        AttendeeListFragment target = this.target;
        // A second unbind throws because target was nulled by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.multiStateFrameLayout = null;
        target.recyclerView = null;
        target.textTitle = null;
        target.imageSort = null;
        target.imageFilter = null;
        target.searchView = null;
        target.multiStateFrameLayoutInner = null;
        target.swipeRefreshAttendeeList = null;
        target.viewPopupAnchor = null;
        target.touchConsumerLayout = null;

        // Removing the listeners drops the anonymous classes that capture target, so the views
        // stop referring to the fragment.
        imageSortView.setOnClickListener(null);
        imageSortView = null;
        imageBackView.setOnClickListener(null);
        imageBackView = null;

        // The base class clears its own bindings after this subclass has finished.
        super.unbind();
    }
}
