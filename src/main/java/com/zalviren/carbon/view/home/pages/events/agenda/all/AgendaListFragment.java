/*
 * A fragment showing one agenda list. Its filter state (day, track flags, track list) lives in
 * fields set by its Builder and mirrored into the adapter, and each setter updates the field and
 * the adapter and reruns the filter. onViewCreated attaches swipe handling and asks the presenter
 * for sessions, and fillItemList filters again. Subclasses can narrow the load through
 * isJoinedOnly.
 */
package com.zalviren.carbon.view.home.pages.events.agenda.all;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.dagger.controller.home.events.agenda.AgendaSubComponent;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.model.entity.Track;
import com.zalviren.carbon.provider.helper.SessionHelper;
import com.zalviren.carbon.view.home.pages.events.agenda.adapter.AgendaAdapter;
import com.zalviren.carbon.view.home.pages.events.agendadetail.AgendaDetailToolbarFragment;
import com.drarerex.frame.model.Day;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.list.BaseListFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;

/**
 * One agenda tab: the sessions of the selected day that pass the track filter. A swipe on a
 * session row joins or leaves it.
 */
public class AgendaListFragment extends BaseListFragment<Session, RecyclerView, AgendaAdapter, AgendaListView, AgendaListPresenter>
        implements AgendaListView {

    @Inject
    protected AgendaListPresenter agendaListPresenter;

    /**
     * Set by the Builder; initDagger needs it to inject the presenter.
     */
    protected AgendaSubComponent agendaSubComponent;
    protected long eventId;
    protected String timezone;
    protected long componentId;
    protected boolean trackAvailable;
    protected Day selectedDay;
    /**
     * Starts true here, but build always overwrites it with the Builder's value, which defaults to
     * false.
     */
    protected boolean noTrackActive = true;
    protected boolean selectAllActive;
    /**
     * After build this is never null, since build substitutes an empty list; setTrackList can
     * still store any list given.
     */
    protected ArrayList<Track> trackList = new ArrayList<>();
    protected int parentBaseContainerId;
    protected boolean isSessionReminderEnabled;
    private View rootView;

    @Override
    protected void initDagger() {
        super.initDagger();
        agendaSubComponent.inject(this);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_agenda_list;
    }

    @Override
    protected AgendaListPresenter initPresenter() {
        return agendaListPresenter;
    }

    @Override
    protected AgendaListView initBaseView() {
        return this;
    }

    @Override
    protected View onBindView(View rootView) {
        // Saved before calling the base method, so the lookups that read rootView have it even
        // when they run during that call.
        this.rootView = rootView;
        return super.onBindView(rootView);
    }

    @Override
    protected MultiStateFrameLayout initMultiStateLayout() {
        return rootView.findViewById(R.id.multiStateFrameLayout_agenda_list);
    }

    @Override
    protected RecyclerView initRecyclerView() {
        return rootView.findViewById(R.id.recycler_agenda_list);
    }

    @Override
    protected AgendaAdapter initRecyclerAdapter() {
        // Only the detail click, timezone and reminder flag go to the constructor; the other
        // arguments are null.
        final AgendaAdapter adapter = new AgendaAdapter(this::openSessionDetail, null, timezone, isSessionReminderEnabled, null, null);
        // Pushes the fragment's current filter state, so a new adapter starts where the fields
        // stand rather than from its own defaults.
        adapter.setActiveDay(selectedDay);
        adapter.setTrackAvailable(trackAvailable);
        adapter.setNoTrackActive(noTrackActive);
        adapter.setSelectAllActive(selectAllActive);
        adapter.setTrackList(trackList);
        return adapter;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Only rows of view type 2 use the swipe directions from the constructor; every
                // other row returns 0 and cannot be swiped.
                return viewHolder.getItemViewType() == 2 ? super.getSwipeDirs(recyclerView, viewHolder) : 0;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                final int position = viewHolder.getAdapterPosition();
                // A false result redraws the row and toggles the join state of that session; true
                // ends here.
                if (!listadapter.onItemDismiss(position, direction)) {
                    // ItemTouchHelper leaves a swiped row off screen until the adapter reports a
                    // change, so this brings it back.
                    listadapter.notifyItemChanged(position);
                    presenter.toggleJoin(listadapter.getItemList().get(position));
                }
            }
        }).attachToRecyclerView(listRv);
        // Starts the load once the view exists; isJoinedOnly decides whether the presenter keeps
        // only joined sessions.
        presenter.executeSessionList(eventId, componentId, isJoinedOnly());
    }

    protected boolean isJoinedOnly() {
        return false;
    }

    @Override
    public void fillItemList(ArrayList<Session> items) {
        // Filtering right after the base fill makes the new items pass through the adapter's
        // Filter at once.
        super.fillItemList(items);
        filter();
    }

    /**
     * Runs the adapter's Filter with an empty constraint; the null check covers calls made before
     * initRecyclerAdapter has created the adapter.
     */
    protected void filter() {
        if (listadapter != null) {
            listadapter.getFilter().filter("");
        }
    }

    @Override
    public void openSessionDetail(Session session) {
        final AgendaDetailToolbarFragment fragment = SessionHelper.prepareAgendaDetailFragment(session.getId());
        if (fragment != null) {
            // The detail goes into the parent container id from the Builder, not into this
            // fragment's own layout.
            addFragmentToParent(parentBaseContainerId, fragment);
        }
    }

    public boolean isTrackAvailable() {
        return trackAvailable;
    }

    public boolean isNoTrackActive() {
        return noTrackActive;
    }

    public boolean isSelectAllActive() {
        return selectAllActive;
    }

    public ArrayList<Track> getTrackList() {
        return trackList;
    }

    public Collection<Session> getWholeItemList() {
        return listadapter.getWholeItemList();
    }

    /**
     * Each setter stores the value, pushes it to the adapter and refilters once; they dereference
     * listadapter without a check, so call them only after the adapter exists.
     */
    public void setSelectAllActive(boolean selectAllActive) {
        this.selectAllActive = selectAllActive;
        listadapter.setSelectAllActive(selectAllActive);
        filter();
    }

    public void setNoTrackActive(boolean noTrackActive) {
        this.noTrackActive = noTrackActive;
        listadapter.setNoTrackActive(noTrackActive);
        filter();
    }

    public void setTrackList(ArrayList<Track> trackList) {
        // Keeps the given list itself, unlike build, which copies, so later edits by the caller
        // reach this field.
        this.trackList = trackList;
        listadapter.setTrackList(trackList);
        filter();
    }

    public void setCurrentDay(Day day) {
        selectedDay = day;
        listadapter.setActiveDay(day);
        filter();
    }

    /**
     * Self-typed builder: B keeps subclass builders chaining, and build writes every option onto
     * the fragment F.
     */
    public static class Builder<B extends Builder<B, F>, F extends AgendaListFragment> extends BaseFragment.CoreBuilder<B, F> {
        private AgendaSubComponent agendaSubComponent;
        private long eventId;
        private String timezone;
        private long componentId;
        private boolean trackAvailable;
        private Day selectedDay;
        private boolean noTrackActive;
        private boolean selectAllActive;
        private ArrayList<Track> trackList;
        private int parentBaseContainerId;
        private boolean isSessionReminderEnabled;

        @Override
        protected Class<F> initClass() {
            // Unchecked cast: the class named is always AgendaListFragment, whatever F is.
            return (Class<F>) AgendaListFragment.class;
        }

        public B agendaSubComponent(AgendaSubComponent agendaSubComponent) {
            this.agendaSubComponent = agendaSubComponent;
            // Each setter returns this cast to B, so chained calls keep the subclass builder type.
            return (B) this;
        }

        public B eventId(long eventId) {
            this.eventId = eventId;
            return (B) this;
        }

        public B timezone(String timezone) {
            this.timezone = timezone;
            return (B) this;
        }

        public B componentId(long componentId) {
            this.componentId = componentId;
            return (B) this;
        }

        public B trackAvailable(boolean trackAvailable) {
            this.trackAvailable = trackAvailable;
            return (B) this;
        }

        public B selectedDay(Day selectedDay) {
            this.selectedDay = selectedDay;
            return (B) this;
        }

        public B noTrackActive(boolean noTrackActive) {
            this.noTrackActive = noTrackActive;
            return (B) this;
        }

        public B selectAllActive(boolean selectAllActive) {
            this.selectAllActive = selectAllActive;
            return (B) this;
        }

        public B trackList(ArrayList<Track> trackList) {
            this.trackList = trackList;
            return (B) this;
        }

        public B parentBaseContainerId(int parentBaseContainerId) {
            this.parentBaseContainerId = parentBaseContainerId;
            return (B) this;
        }

        public B isSessionReminderEnabled(boolean isSessionReminderEnabled) {
            this.isSessionReminderEnabled = isSessionReminderEnabled;
            return (B) this;
        }

        @Override
        public F build() {
            // Options whose setter was not called reach the fragment as false, 0 or null.
            final F fragment = super.build();
            fragment.agendaSubComponent = agendaSubComponent;
            fragment.eventId = eventId;
            fragment.timezone = timezone;
            fragment.componentId = componentId;
            fragment.trackAvailable = trackAvailable;
            fragment.selectedDay = selectedDay;
            fragment.noTrackActive = noTrackActive;
            fragment.selectAllActive = selectAllActive;
            // A fresh list either way: null becomes empty, and a given list is copied so later
            // changes by the caller do not reach the fragment.
            fragment.trackList = trackList != null ? new ArrayList<>(trackList) : new ArrayList<>();
            fragment.parentBaseContainerId = parentBaseContainerId;
            fragment.isSessionReminderEnabled = isSessionReminderEnabled;
            return fragment;
        }
    }
}
