/*
 * Reads a component's announcements through EventInteractor, using a Realm instance the presenter
 * owns between attachView and detachView. It copies them out of Realm and fills the list. Both bus
 * events re-run the same load on the main thread for the stored component id.
 */
package com.zalviren.carbon.view.home.pages.events.announcements;

import com.google.common.eventbus.Subscribe;
import com.zalviren.carbon.model.entity.Announcement;
import com.zalviren.carbon.model.event.UpdateAnnouncementEvent;
import com.zalviren.carbon.model.event.UpdateAnnouncementListEvent;
import com.zalviren.carbon.provider.network.interactor.event.EventInteractor;
import com.drarerex.frame.provider.widget.WorkerDisposableSingleObserver;
import com.drarerex.frame.view.fragment.list.BaseListFragmentPresenterImpl;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;
import io.realm.RealmResults;

/**
 * The posted announcements of a component, newest first, refreshed when the live updates change
 * them.
 */
public class AnnouncementListPresenterImpl extends BaseListFragmentPresenterImpl<Announcement, AnnouncementListView>
        implements AnnouncementListPresenter {

    private final EventInteractor eventInteractor;
    /**
     * Opened in attachView and closed in detachView, so it is valid only between the two.
     */
    private Realm realm;
    private long componentId;

    public AnnouncementListPresenterImpl(EventInteractor eventInteractor) {
        this.eventInteractor = eventInteractor;
    }

    @Override
    public void attachView(AnnouncementListView view, CompositeDisposable compositeDisposable) {
        // Opened before the base attach, so it is ready if loading starts as soon as the view is
        // attached.
        realm = Realm.getDefaultInstance();
        super.attachView(view, compositeDisposable);
        eventBusManager.register(this);
    }

    @Override
    public void detachView(boolean isReleased) {
        // Unregistering first stops new events from queuing loads against a Realm that is about to
        // close.
        eventBusManager.unregister(this);
        realm.close();
        super.detachView(isReleased);
    }

    @Override
    public void executeAnnouncementList(long componentId) {
        // Kept so bus events can reload the same component.
        this.componentId = componentId;
        addDisposable(eventInteractor.getComponentAnnouncements(realm, componentId)
                .subscribeWith(new WorkerDisposableSingleObserver<RealmResults<Announcement>>(view, false) {
                    @Override
                    public void onSuccess(RealmResults<Announcement> announcements) {
                        super.onSuccess(announcements);
                        // copyFromRealm detaches the objects, so the list stays usable after the
                        // Realm closes.
                        fillItemList(new ArrayList<>(realm.copyFromRealm(announcements)));
                    }
                }));
    }

    @Subscribe
    public void handleUpdateAnnouncementEvent(UpdateAnnouncementEvent event) {
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            // A load queued before detach can still run afterwards; the closed check skips it.
            if (!realm.isClosed()) executeAnnouncementList(componentId);
        });
    }

    @Subscribe
    public void handleUpdateAnnouncementListEvent(UpdateAnnouncementListEvent event) {
        AndroidSchedulers.mainThread().scheduleDirect(() -> {
            if (!realm.isClosed()) executeAnnouncementList(componentId);
        });
    }
}
