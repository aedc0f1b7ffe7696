/*
 * Contract for storing app data in Realm, with each step a Completable. The event lists, the user
 * and the session are written, and deleteAll clears the store. RealmInteractorImpl runs each step
 * in a Realm it opens and closes itself.
 */
package com.zalviren.carbon.provider.manager.realm;

import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.model.realm.RealmFeaturedEvents;
import com.zalviren.carbon.model.realm.RealmMyEvents;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.provider.manager.session.SessionManager;

import io.reactivex.Completable;
import io.realm.RealmList;

public interface RealmInteractor {

    Completable loadAllEventList(RealmList<Event> events);

    Completable loadFeaturedEvents(RealmFeaturedEvents featuredEvents);

    Completable loadMyEvents(RealmMyEvents myEvents);

    Completable loadUser(User user);

    Completable loadSession(SessionManager sessionManager);

    Completable deleteAll();
}
