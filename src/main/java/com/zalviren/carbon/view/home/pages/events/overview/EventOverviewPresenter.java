/*
 * Contract the overview fragment calls to check attendance, join, contact the planner, fetch the
 * description and open the profile editor, plus the view attach and detach hooks.
 */
package com.zalviren.carbon.view.home.pages.events.overview;

import com.zalviren.carbon.model.entity.Event;
import com.drarerex.frame.view.base.BaseView;
import com.drarerex.frame.view.fragment.toolbar.BaseToolbarFragmentPresenter;

import io.reactivex.disposables.CompositeDisposable;

public interface EventOverviewPresenter extends BaseToolbarFragmentPresenter<EventOverviewView> {
    void activityBackPressDelayed();

    @Override
    void attachView(EventOverviewView baseView, CompositeDisposable compositeDisposable);

    void checkEventIsAttended(Event event, long eventId);

    void checkEventJoin(Event event, long eventId);

    void contactPlanner(long eventId, String email);

    @Override
    void detachView(boolean isChangingConfigurations);

    void fetchEventOverview(Event event);

    void joinEvent(Event event, long eventId);

    /**
     * Carries the code typed in the dialog for "many" and "single" passes; the two-argument form
     * serves "open" events.
     */
    void joinEvent(Event event, long eventId, String eventCode);

    void openMeInEditMode();
}
