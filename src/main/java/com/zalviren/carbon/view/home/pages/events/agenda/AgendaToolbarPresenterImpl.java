/*
 * executeComponent loads the component's sessions and passes them on the main thread to
 * showComponent. showComponent reads the component and its tracks from Realm, groups session start
 * times into days and picks a starting day. The view then gets the toolbar data, the calendar and
 * a pager setup whose Completable is subscribed here.
 */
package com.zalviren.carbon.view.home.pages.events.agenda;

import com.zalviren.carbon.model.entity.CalendarItem;
import com.zalviren.carbon.model.entity.Component;
import com.zalviren.carbon.model.entity.Session;
import com.zalviren.carbon.model.entity.Track;
import com.zalviren.carbon.provider.helper.ComponentHelper;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.drarerex.frame.model.Day;
import com.drarerex.frame.provider.utils.DateHelper;
import com.drarerex.frame.provider.widget.WorkerDisposableCompletableObserver;
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenterImpl;

import org.joda.time.DateTime;

import java.util.ArrayList;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.realm.Realm;

/**
 * Reads the agenda component, its tracks and the days its sessions fall on, then lets the view
 * build the date strip and the two tabs on the day of today (or the first day).
 */
public class AgendaToolbarPresenterImpl extends BaseToolbarFragmentPresenterImpl<AgendaToolbarView> implements AgendaToolbarPresenter {
    private final EventInteractor eventInteractor;

    public AgendaToolbarPresenterImpl(EventInteractor eventInteractor) {
        this.eventInteractor = eventInteractor;
    }

    @Override
    public void executeComponent(long componentId, String timezone) {
        // The load state shows until the sessions arrive; onSuccess is the only override, so
        // errors follow the base observer.
        view.onLoadState();
        addDisposable(eventInteractor.getComponentSessionsCopy(componentId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new WorkerDisposableSingleObserver<ArrayList<Session>>(view, false) {
                    @Override
                    public void onSuccess(ArrayList<Session> sessions) {
                        super.onSuccess(sessions);
                        showComponent(componentId, timezone, sessions);
                    }
                }));
    }

    private void showComponent(long componentId, String timezone, ArrayList<Session> sessions) {
        final Component component;
        final ArrayList<Track> tracks;
        // The Realm is closed at the end of this block, so it spans only the two reads.
        try (Realm realm = Realm.getDefaultInstance()) {
            component = ComponentHelper.getComponent(realm, componentId);
            tracks = RealmInteractorImpl.copyArrayListProperties(realm, realm.where(Track.class).equalTo("componentId", componentId).findAll());
        }
        final ArrayList<CalendarItem> days = new ArrayList<>();
        final ArrayList<Day> dayList = new ArrayList<>();
        // days and dayList grow together, one entry per distinct day in order of first appearance;
        // sessions on days A, A, B give A then B.
        for (Session session : sessions) {
            // Each start time is cut to the start of its day in the given timezone.
            final DateTime dateTime = DateHelper.getDateTime(session.getStartTime(), timezone).withTimeAtStartOfDay();
            final Day day = new Day(dateTime);
            if (!dayList.contains(day)) {
                dayList.add(day);
                days.add(new CalendarItem(dateTime));
            }
        }
        final Day today = new Day(DateHelper.getDateTime(DateHelper.currentTimeSeconds(), timezone));
        // With days [A, B, C], today B gives 1, a today outside the list gives 0 through max, and
        // no sessions give -1.
        final int position = dayList.isEmpty() ? -1 : Math.max(dayList.indexOf(today), 0);
        view.setToolbarData(component.getName(), tracks);
        view.initCalendar(days, position);
        // A position of -1 passes null as the day; otherwise the day at the chosen position is
        // passed.
        addDisposable(view.setupViewPager(component.getEventId(), ComponentHelper.isSessionReminderEnabled(componentId),
                position == -1 ? null : dayList.get(position))
                .subscribeWith(new WorkerDisposableCompletableObserver(view, true)));
    }
}
