/*
 * A horizontal, page-snapping card list for one event, filled by an injected presenter when the
 * view is created. Card taps go by item type: announcements to the presenter, sponsor items and
 * sessions to the parent landing page. The connect button on an attendee card asks the presenter
 * to connect to that user. A flag records whether the user has dragged the list, and the presenter
 * can read it through isScrolled. The event id comes from the Builder and is carried across
 * recreation through willSaveVariables.
 */
package com.zalviren.carbon.view.home.pages.events.whatsup;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.zalviren.carbon.R;
import com.zalviren.carbon.model.base.WhatsUpItem;
import com.zalviren.carbon.model.entity.Announcement;
import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.Item;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.view.home.pages.events.landing.EventLandingFragment;
import com.zalviren.carbon.view.home.pages.events.announcements.AnnouncementListFragment;
import com.zalviren.carbon.view.home.pages.events.whatsup.adapter.WhatsUpAdapter;
import com.drarerex.frame.model.VariableHolder;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.list.BaseListFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The what's up cards at the top of an event's landing page.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class WhatsUpFragment extends BaseListFragment<WhatsUpItem, RecyclerView, WhatsUpAdapter, WhatsUpView, WhatsUpPresenter>
        implements WhatsUpView {

    // Filled from the landing page's subcomponent in initDagger; WhatsUpFragment_MembersInjector
    // can also assign it.
    @Inject
    protected WhatsUpPresenter presenter;

    private MultiStateFrameLayout multiStateFrameLayout;
    private RecyclerView recyclerWhatsUp;
    // Set on the first user drag and never reset in this class.
    private boolean isScrolled;
    private long eventId;

    @Override
    protected void initDagger() {
        super.initDagger();
        // Injects straight from the landing page's static subcomponent instead of building a child
        // subcomponent.
        EventLandingFragment.getEventLandingSubComponent().inject(this);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_whats_up;
    }

    @Override
    protected View onBindView(View rootView) {
        multiStateFrameLayout = rootView.findViewById(R.id.multi_state_frame_layout);
        recyclerWhatsUp = rootView.findViewById(R.id.recycler_view);
        return super.onBindView(rootView);
    }

    @Override
    protected MultiStateFrameLayout initMultiStateLayout() {
        return multiStateFrameLayout;
    }

    @Override
    protected RecyclerView initRecyclerView() {
        return recyclerWhatsUp;
    }

    @Override
    protected RecyclerView.LayoutManager initLayoutManager() {
        // Horizontal and not reversed, so cards run left to right in list order.
        return new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
    }

    @Override
    protected View postCreateView(View rootView) {
        View view = super.postCreateView(rootView);
        // PagerSnapHelper settles each fling on one card, like pages of a pager.
        new PagerSnapHelper().attachToRecyclerView(recyclerWhatsUp);
        recyclerWhatsUp.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Only a touch drag counts. A programmatic scroll such as goToSelectedPosition
                // moves in the settling state, so it never sets the flag.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrolled = true;
                }
            }
        });
        return view;
    }

    /**
     * The event id lives only in a field; it is saved here and written back after recreation.
     */
    @Override
    protected List<VariableHolder> willSaveVariables() {
        List<VariableHolder> variableHolders = super.willSaveVariables();
        // The id is boxed to a Long when saved, and the setter casts it back, so the restored
        // value must be a Long.
        variableHolders.add(new VariableHolder(eventId, new OnAsyncSetter<Object>() {
            @Override
            public void onObjectResult(Object data) {
                eventId = (Long) data;
            }
        }));
        return variableHolders;
    }

    @Override
    public void onViewCreated(@NonNull View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the cards for eventId each time the view is created.
        presenter.executeWhatsUp(eventId);
    }

    @Override
    protected WhatsUpAdapter initRecyclerAdapter() {
        // Card taps are checked in this order. Sponsor items and sessions open only when the
        // parent is an EventLandingFragment. Attendee, refer and welcome cards, and any other
        // type, do nothing on a card tap.
        return new WhatsUpAdapter(item -> {
            if (item instanceof Announcement) {
                presenter.executeAnnouncementPage((Announcement) item);
            } else if (item instanceof Item && getParentFragment() instanceof EventLandingFragment) {
                ((EventLandingFragment) getParentFragment()).openListItem((Item) item);
            } else if (item instanceof Session && getParentFragment() instanceof EventLandingFragment) {
                ((EventLandingFragment) getParentFragment()).openSessionDetail((Session) item);
            }
        }, item -> {
            // Only attendee cards act on the button. The presenter gets the attendee's user id,
            // not the attendee id.
            if (item instanceof Attendee) {
                presenter.addConnection(((Attendee) item).getUser().getId());
            }
        });
    }

    @Override
    protected WhatsUpPresenter initPresenter() {
        return presenter;
    }

    @Override
    protected WhatsUpView initBaseView() {
        return this;
    }

    // region [View]

    @Override
    public void goToHome() {
        // Without an EventLandingFragment parent this does nothing.
        if (getParentFragment() instanceof EventLandingFragment) {
            ((EventLandingFragment) getParentFragment()).goToHome();
        }
    }

    @Override
    public void goToSelectedPosition(int pos) {
        // Only the upper bound is checked: with 3 cards, position 3 is ignored and 2 scrolls to
        // the last card.
        if (pos < getItemCount()) {
            recyclerWhatsUp.smoothScrollToPosition(pos);
        }
    }

    @Override
    public boolean isScrolled() {
        return isScrolled;
    }

    @Override
    public void openAnnouncementPage(long componentId, String eventTimeZone) {
        // The page uses this fragment's event id together with the component id and timezone
        // supplied by the presenter.
        if (getParentFragment() instanceof EventLandingFragment) {
            ((EventLandingFragment) getParentFragment()).openPage(new AnnouncementListFragment.Builder()
                    .eventId(eventId).componentId(componentId).timezone(eventTimeZone).build());
        }
    }

    // These overrides only pass through to the base list handling. Their raw ArrayList parameters
    // are why the class suppresses rawtypes and unchecked warnings.
    @Override
    public void addItemList(int index, ArrayList arrayList) {
        super.addItemList(index, arrayList);
    }

    @Override
    public void addItemList(int index, ArrayList arrayList, boolean isNotify) {
        super.addItemList(index, arrayList, isNotify);
    }

    @Override
    public void addItemList(ArrayList arrayList) {
        super.addItemList(arrayList);
    }

    @Override
    public void addItemList(ArrayList arrayList, boolean isNotify) {
        super.addItemList(arrayList, isNotify);
    }

    @Override
    public void addItemListToStart(ArrayList arrayList) {
        super.addItemListToStart(arrayList);
    }

    @Override
    public void addItemListToStart(ArrayList arrayList, boolean isNotify) {
        super.addItemListToStart(arrayList, isNotify);
    }

    @Override
    public void fillItemList(ArrayList arrayList) {
        super.fillItemList(arrayList);
    }

    @Override
    public void fillItemList(ArrayList arrayList, boolean isNotify) {
        super.fillItemList(arrayList, isNotify);
    }

    // endregion

    public static class Builder extends BaseFragment.CoreBuilder<Builder, WhatsUpFragment> {
        private long eventId;

        public Builder eventId(long eventId) {
            this.eventId = eventId;
            return this;
        }

        @Override
        public WhatsUpFragment build() {
            WhatsUpFragment fragment = super.build();
            // The id exists only in this field, which is why willSaveVariables must save it.
            fragment.eventId = eventId;
            return fragment;
        }

        @Override
        protected Class<WhatsUpFragment> initClass() {
            return WhatsUpFragment.class;
        }
    }
}
