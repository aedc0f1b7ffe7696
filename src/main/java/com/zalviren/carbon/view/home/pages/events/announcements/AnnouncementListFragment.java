/*
 * Lists a component's announcements under a back button, using a presenter built here from the
 * injected EventInteractor. initDagger must run before initPresenter, because the presenter needs
 * that interactor. Rows show the title, the HTML body and the post time. Rows whose announcement
 * maps to view type 1 get a chevron and open the linked item through the parent
 * EventLandingFragment.
 */
package com.zalviren.carbon.view.home.pages.events.announcements;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.entity.Announcement;
import com.zalviren.carbon.provider.helper.EventHelper;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.zalviren.carbon.view.home.pages.events.announcements.adapter.AnnouncementViewHolder;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.drarerex.frame.provider.adapter.BaseRecyclerAdapter;
import com.drarerex.frame.provider.utils.DateHelper;
import com.drarerex.frame.provider.utils.TextUtilsFrame;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.list.BaseListFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import javax.inject.Inject;

/**
 * An event's announcements page.
 */
public class AnnouncementListFragment extends BaseListFragment<Announcement, RecyclerView,
        AnnouncementListFragment.AnnouncementAdapter, AnnouncementListView, AnnouncementListPresenter>
        implements AnnouncementListView {

    /**
     * Injected from the event landing subcomponent and handed to the presenter's constructor.
     */
    @Inject
    protected EventInteractor eventInteractor;

    private MultiStateFrameLayout multiStateFrameLayout;
    private RecyclerView recyclerView;
    private long eventId;
    private long componentId;
    /**
     * Time zone id for the post times shown in the rows.
     */
    private String timezone;

    @Override
    protected void initDagger() {
        super.initDagger();
        EventLandingFragment.getEventLandingSubComponent().inject(this);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_announcement_list;
    }

    @Override
    protected View onBindView(View rootView) {
        multiStateFrameLayout = rootView.findViewById(R.id.multi_state_frame_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // The back image has no field; only its click handler is needed.
        rootView.findViewById(R.id.image_back).setOnClickListener(v -> activityBackPress());
        return super.onBindView(rootView);
    }

    @Override
    public void onViewCreated(@NonNull View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts loading once the view exists; the presenter also reloads by itself when
        // announcements change.
        presenter.executeAnnouncementList(componentId);
    }

    @Override
    protected MultiStateFrameLayout initMultiStateLayout() {
        return multiStateFrameLayout;
    }

    @Override
    protected RecyclerView initRecyclerView() {
        return recyclerView;
    }

    @Override
    protected AnnouncementAdapter initRecyclerAdapter() {
        return new AnnouncementAdapter();
    }

    @Override
    protected AnnouncementListPresenter initPresenter() {
        // A new presenter is constructed here rather than injected.
        return new AnnouncementListPresenterImpl(eventInteractor);
    }

    @Override
    protected AnnouncementListView initBaseView() {
        return this;
    }

    /**
     * Inner rather than static, so rows can read the fragment's timezone and parent fragment.
     */
    class AnnouncementAdapter extends BaseRecyclerAdapter<Announcement, AnnouncementViewHolder> {
        @Override
        protected AnnouncementViewHolder initViewHolder(ViewGroup parent, int viewType) {
            return new AnnouncementViewHolder(inflateHolderView(parent, R.layout.item_announcement));
        }

        @Override
        public void onBindViewHolder(@NonNull AnnouncementViewHolder holder, int position) {
            Announcement announcement = itemList.get(position);
            holder.textTitle.setText(announcement.getTitle());
            // The body is HTML and is rendered as styled text rather than shown raw.
            holder.textMessage.setText(TextUtilsFrame.fromHtml(announcement.getBody()));
            // Shows the full weekday name and the time, in the event's timezone.
            holder.textDate.setText(DateHelper.formatDate(announcement.getPostTime(), "EEEE, h:mm aaa", timezone));
            // Only view type 1 counts as having a target.
            boolean hasTarget = EventHelper.getItemViewType(announcement) == 1;
            holder.imageChevronEnd.setVisibility(hasTarget ? View.VISIBLE : View.GONE);
            // Setting null on other rows clears any listener a recycled holder kept from an
            // earlier row. The cast requires this fragment to be a child of EventLandingFragment.
            holder.itemView.setOnClickListener(hasTarget ? v -> ((EventLandingFragment) getParentFragment()).openInternalLinkItem(announcement) : null);
        }
    }

    /**
     * build writes the three values onto the fragment instance after the base build.
     */
    public static class Builder extends BaseFragment.CoreBuilder<Builder, AnnouncementListFragment> {
        private long eventId;
        private long componentId;
        private String timezone;

        public Builder eventId(long eventId) {
            this.eventId = eventId;
            return this;
        }

        public Builder componentId(long componentId) {
            this.componentId = componentId;
            return this;
        }

        public Builder timezone(String timezone) {
            this.timezone = timezone;
            return this;
        }

        @Override
        public AnnouncementListFragment build() {
            AnnouncementListFragment fragment = super.build();
            fragment.eventId = eventId;
            fragment.componentId = componentId;
            fragment.timezone = timezone;
            return fragment;
        }

        @Override
        protected Class<AnnouncementListFragment> initClass() {
            return AnnouncementListFragment.class;
        }
    }
}
