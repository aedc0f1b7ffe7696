/*
 * Shows one custom list item on a toolbar page with a back arrow. The Builder sets item, timezone
 * and eventId on the fragment in build. onViewCreated then fills the picture, name, info and
 * tracks from that item, shows a web button when it has a URL, and adds a list of its linked video
 * rooms when it has any. Without an item the page closes itself at once.
 */
package com.zalviren.carbon.view.home.pages.events.customdetail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.RequestOptions;
import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.events.customdetail.CustomItemDetailModule;
import com.zalviren.carbon.dagger.controller.home.events.customlist.CustomListModule;
import com.zalviren.carbon.model.entity.Item;
import com.zalviren.carbon.model.entity.Track;
import com.zalviren.carbon.view.home.pages.events.customdetail.videoRoomList.LinkedVideoRoomListFragment;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.drarerex.frame.provider.manager.GlideProvider;
import com.drarerex.frame.provider.manager.OpenUriProvider;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentView;
import com.drarerex.frame.view.fragment.toolbar.SimpleToolbarFragment;

import java.util.ArrayList;

/**
 * The detail of a custom list item: picture, name, info, tracks and its web link.
 */
public class CustomDetailToolbarFragment extends
        SimpleToolbarFragment<BaseToolbarFragmentView, BaseToolbarFragmentPresenter<BaseToolbarFragmentView>>
        implements BaseToolbarFragmentView {

    /**
     * Set only through the Builder; every view filled in onViewCreated reads from it.
     */
    private Item item;
    private String timezone;
    /**
     * Passed on unchanged to the linked video room list.
     */
    private long eventId;

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_custom_detail_toolbar;
    }

    @Override
    protected String initToolbarTitle() {
        // A page built without an item gets an empty title instead of failing on the name.
        return item != null ? item.getName() : "";
    }

    @Override
    protected int initNavigationIconRes() {
        return R.drawable.ic_arrow_back;
    }

    @Override
    public void onNavigationClick() {
        super.onNavigationClick();
        // After the parent's own handling, the back arrow goes back through the activity.
        activityBackPress();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no item there is nothing to show, so the page goes back and skips all binding
        // below.
        if (item == null) {
            activityBackPress();
            return;
        }
        GlideProvider.loadImage(getBaseActivity(), item.getPictureUrl(), (ImageView) view.findViewById(R.id.image_icon),
                RequestOptions.placeholderOf(R.drawable.ic_placeholder_event_small));
        ((TextView) view.findViewById(R.id.text_name)).setText(item.getName());
        TextUtilsFrame.setTextOrGone(item.getInfo(), view.findViewById(R.id.text_info));
        // Track names are joined with a comma and space, with no separator before the first:
        // tracks "Design" and "Dev" give "Design, Dev".
        StringBuilder tracks = new StringBuilder();
        for (Track track : item.getTracks()) {
            tracks.append(tracks.length() > 0 ? ", " : "").append(track.getName());
        }
        TextUtilsFrame.setTextOrGone(tracks.toString(), view.findViewById(R.id.text_tracks));
        View buttonWeb = view.findViewById(R.id.button_web);
        // The button is visible only for a non-empty URL, and its click opens that same URL
        // through the activity.
        buttonWeb.setVisibility(TextUtilsFrame.isNotEmpty(item.getUrl()) ? View.VISIBLE : View.GONE);
        buttonWeb.setOnClickListener(v -> OpenUriProvider.openUri(getBaseActivity(), item.getUrl()));
        // The linked room list is added only when the item has video rooms; otherwise the frame
        // stays empty.
        if (ListUtils.isNotEmpty(item.getVideoRooms())) {
            // The child list gets a detail subcomponent built from the event landing one, the
            // item's id as its parent, a new list holding the rooms, the section title and this
            // page's event id.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.frame_linked_video_rooms, new LinkedVideoRoomListFragment.Builder()
                            .customItemDetailSubComponent(EventLandingFragment.getEventLandingSubComponent()
                                    .createCustomListSubComponent(new CustomListModule())
                                    .createCustomItemDetailSubComponent(new CustomItemDetailModule()))
                            .parentItemId(item.getId())
                            .itemList(new ArrayList<>(item.getVideoRooms()))
                            .title(getString(R.string.linked_video_rooms_title))
                            .eventId(eventId)
                            .build())
                    .commit();
        }
    }

    public static class Builder extends BaseFragment.CoreBuilder<Builder, CustomDetailToolbarFragment> {
        private Item item;
        private String timezone;
        private long eventId;

        public Builder item(Item item) {
            this.item = item;
            return this;
        }

        public Builder timezone(String timezone) {
            this.timezone = timezone;
            return this;
        }

        public Builder eventId(long eventId) {
            this.eventId = eventId;
            return this;
        }

        @Override
        public CustomDetailToolbarFragment build() {
            // The parent builder creates the fragment first, and the three values are then set
            // directly on its fields.
            CustomDetailToolbarFragment fragment = super.build();
            fragment.item = item;
            fragment.timezone = timezone;
            fragment.eventId = eventId;
            return fragment;
        }

        @Override
        protected Class<CustomDetailToolbarFragment> initClass() {
            return CustomDetailToolbarFragment.class;
        }
    }
}
