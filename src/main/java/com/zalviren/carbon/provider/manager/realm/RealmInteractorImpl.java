/*
 * Wraps the default Realm with static helpers that open and close short-lived instances and read
 * objects by their "id" field. They also write with copyToRealmOrUpdate inside transactions and
 * delete objects together with what they link to. The RealmInteractor methods are built on these
 * helpers, each a Completable that opens a Realm on subscription, runs one transaction and closes
 * the Realm. Managed objects die with their Realm, so the getAndCopy helpers turn them into
 * detached copies before the caller's Realm is closed.
 */
package com.zalviren.carbon.provider.manager.realm;

import com.zalviren.carbon.model.entity.Event;
import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.model.realm.RealmFeaturedEvents;
import com.zalviren.carbon.model.realm.RealmMyEvents;
import com.zalviren.carbon.provider.manager.session.SessionManager;
import com.drarerex.frame.provider.widget.OnAsyncGetter;
import com.drarerex.frame.provider.widget.OnAsyncSetter;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmObjectChangeListener;
import io.realm.RealmResults;
import io.realm.annotations.Ignore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class RealmInteractorImpl implements RealmInteractor {

    /**
     * Every lookup here filters on this field, so a class read by id needs a field with this name,
     * or Realm rejects the query.
     */
    private static final String ID = "id";

    /**
     * A link marked with it is left in place when its owner is deleted by deleteCascade.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface SkipDelete {
    }

    // region RealmInteractor
    @Override
    public Completable loadAllEventList(RealmList<Event> events) {
        // Stored events with the same primary key are overwritten and new ones are added. Stored
        // events missing from the list stay.
        return continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
            @Override
            public void onObjectResult(Realm realm) {
                realm.copyToRealmOrUpdate(events);
            }
        });
    }

    @Override
    public Completable loadFeaturedEvents(RealmFeaturedEvents featuredEvents) {
        return continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
            @Override
            public void onObjectResult(Realm realm) {
                // Deleting every RealmFeaturedEvents first leaves exactly this one stored. Realm's
                // delete by class removes only those holder objects, not what they link to.
                realm.delete(RealmFeaturedEvents.class);
                realm.copyToRealm(featuredEvents);
            }
        });
    }

    @Override
    public Completable loadMyEvents(RealmMyEvents myEvents) {
        return continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
            @Override
            public void onObjectResult(Realm realm) {
                // Same replace step as the featured list.
                realm.delete(RealmMyEvents.class);
                realm.copyToRealm(myEvents);
            }
        });
    }

    @Override
    public Completable loadUser(User user) {
        return copyToRealmOrUpdateAsync(user).ignoreElement();
    }

    @Override
    public Completable loadSession(SessionManager sessionManager) {
        // SessionManager passes the RealmModel bound, so it is itself a stored Realm class.
        return copyToRealmOrUpdateAsync(sessionManager).ignoreElement();
    }

    @Override
    public Completable deleteAll() {
        return continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
            @Override
            public void onObjectResult(Realm realm) {
                // Removes every object of every class in this Realm, the stored user and session
                // included.
                realm.deleteAll();
            }
        });
    }
    // endregion

    // region instances
    public static Single<Realm> getRealmInstance() {
        // The caller owns the instance and must close it on the thread it was opened on, for
        // example with closeRealmInstance.
        return Single.fromCallable(Realm::getDefaultInstance);
    }

    public static void closeRealmInstance(Realm realm) {
        // Accepts null and already closed instances, which lets it serve as the disposer for
        // Single.using.
        if (realm != null && !realm.isClosed()) realm.close();
    }

    public static Completable continueWithRealm(OnAsyncSetter<Realm> onAsyncSetter) {
        return Completable.fromAction(() -> {
            // The Realm lives only inside the action, on the subscribing thread. Managed objects
            // taken from it are invalid once the action ends.
            try (Realm realm = Realm.getDefaultInstance()) {
                onAsyncSetter.onObjectResult(realm);
            }
        });
    }

    public static Completable continueWithRealmTransaction(OnAsyncSetter<Realm> onAsyncSetter) {
        return Completable.fromAction(() -> {
            try (Realm realm = Realm.getDefaultInstance()) {
                // executeTransaction commits when the setter returns. If the setter throws, the
                // transaction is cancelled and the exception errors the Completable.
                realm.executeTransaction(onAsyncSetter::onObjectResult);
            }
        });
    }
    // endregion

    // region reads
    public static <T extends RealmModel> Single<RealmResults<T>> fetchRealmResults(Realm realm, Class<T> clazz) {
        // The query runs on the caller's Realm at subscription, so it must be subscribed on that
        // Realm's thread.
        return Single.fromCallable(() -> realm.where(clazz).findAll());
    }

    public static <T extends RealmModel> T getRealmObjectById(Realm realm, Class<T> clazz, long id) {
        // Returns the managed object, or null when no row matches; the object becomes invalid once
        // realm closes.
        return realm.where(clazz).equalTo(ID, id).findFirst();
    }

    public static <T extends RealmModel> T getRealmObjectById(Realm realm, Class<T> clazz, String id) {
        return realm.where(clazz).equalTo(ID, id).findFirst();
    }

    public static <T extends RealmModel> RealmResults<T> getRealmResultsById(Realm realm, Class<T> clazz, long id) {
        return realm.where(clazz).equalTo(ID, id).findAll();
    }

    public static <T extends RealmModel> RealmResults<T> getRealmResultsByIds(Realm realm, Class<T> clazz, List<Long> ids) {
        return realm.where(clazz).in(ID, ids.toArray(new Long[0])).findAll();
    }

    public static <T extends RealmModel> T getAndCopyFromRealmById(Realm realm, Class<T> clazz, long id) {
        return copyObjectProperties(realm, getRealmObjectById(realm, clazz, id));
    }

    public static <T extends RealmModel> T getAndCopyFromRealmById(Realm realm, Class<T> clazz, String id) {
        return copyObjectProperties(realm, getRealmObjectById(realm, clazz, id));
    }

    public static <T extends RealmModel> List<T> getAndCopyListFromRealmByIds(Realm realm, Class<T> clazz, List<Long> ids) {
        return copyArrayListProperties(realm, getRealmResultsByIds(realm, clazz, ids));
    }

    public static <T extends RealmModel> RealmResults<T> getLastResult(Realm realm, Class<T> clazz) {
        return realm.where(clazz).findAll();
    }

    public static <T extends RealmModel> T getLastObject(Realm realm, Class<T> clazz) {
        RealmResults<T> results = getLastResult(realm, clazz);
        // Null for an empty class. No sort is applied, so the last element follows the order Realm
        // returns.
        return results.isEmpty() ? null : results.last();
    }

    public static <T extends RealmModel> T copyObjectProperties(Realm realm, T object) {
        // Null and already unmanaged objects pass through unchanged. A managed object that was
        // deleted, or whose Realm is closed, comes back as null.
        if (object == null || !RealmObject.isManaged(object)) return object;
        // copyFromRealm detaches the object together with the objects it links to.
        return RealmObject.isValid(object) ? realm.copyFromRealm(object) : null;
    }

    public static <T extends RealmModel> ArrayList<T> copyArrayListProperties(Realm realm, Iterable<T> objects) {
        ArrayList<T> copies = new ArrayList<>();
        if (objects == null) return copies;
        for (T object : objects) {
            T copy = copyObjectProperties(realm, object);
            // Invalid entries are dropped, so five results with one deleted give four copies.
            if (copy != null) copies.add(copy);
        }
        return copies;
    }

    public static <T extends RealmModel> Single<ArrayList<T>> getCopyOfRealmNeededList(
            OnAsyncGetter<Single<RealmResults<T>>, Realm> onAsyncGetter) {
        // Single.using opens a Realm per subscription and closes it on success, error or dispose.
        // The results are copied inside map, before that close, so the emitted list stays usable.
        return Single.using(Realm::getDefaultInstance,
                realm -> onAsyncGetter.onGet(realm).map(results -> copyArrayListProperties(realm, results)),
                RealmInteractorImpl::closeRealmInstance);
    }
    // endregion

    // region writes
    public static <T extends RealmModel> Single<T> copyToRealmOrUpdateAsync(T object) {
        // Emits the caller's own object, not the managed one, so later changes to it are not
        // stored.
        return Single.fromCallable(() -> {
            copyToRealmOrUpdateSync(object);
            return object;
        });
    }

    public static <T extends RealmModel> Single<List<T>> copyToRealmOrUpdateAsync(List<T> objects) {
        return Single.fromCallable(() -> {
            copyToRealmOrUpdateSync(objects);
            return objects;
        });
    }

    public static <T extends RealmModel> void copyToRealmOrUpdateSync(T object) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // An upsert in its own transaction; the class needs a primary key for
            // copyToRealmOrUpdate.
            realm.executeTransaction(r -> r.copyToRealmOrUpdate(object));
        }
    }

    public static <T extends RealmModel> void copyToRealmOrUpdateSync(List<T> objects) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // The whole list goes in one transaction, so a failure stores none of it.
            realm.executeTransaction(r -> r.copyToRealmOrUpdate(objects));
        }
    }

    public static <T extends RealmModel> T copyToRealmOrUpdateSync(Realm realm, T object) {
        // Needs a transaction already open on realm. Unlike the other forms, it returns the
        // managed object.
        return realm.copyToRealmOrUpdate(object);
    }

    public static <T extends RealmModel> void deleteFromRealmById(Class<T> clazz, long id) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // For an unknown id, getRealmObjectById gives null and deleteCascade returns at once,
            // so nothing is deleted.
            realm.executeTransaction(r -> deleteCascade(r, getRealmObjectById(r, clazz, id)));
        }
    }

    public static void deleteCascade(RealmModel object) {
        // Visited objects are tracked by identity, so the same instance reached twice is handled
        // once.
        deleteCascade(object, Collections.newSetFromMap(new IdentityHashMap<>()));
    }

    public static void deleteCascade(Realm realm, RealmModel object) {
        deleteCascade(object);
    }

    public static void deleteCascade(Realm realm, Iterable<? extends RealmModel> objects) {
        // One visited set spans the whole batch, so an object shared by several roots is visited
        // once.
        Set<Object> done = Collections.newSetFromMap(new IdentityHashMap<>());
        // Collected into a list first, so the loop does not walk the collection its deletions
        // change.
        for (RealmModel object : asList(objects)) deleteCascade(object, done);
    }

    private static List<RealmModel> asList(Iterable<? extends RealmModel> objects) {
        List<RealmModel> list = new ArrayList<>();
        if (objects != null) for (RealmModel object : objects) list.add(object);
        return list;
    }

    private static void deleteCascade(RealmModel object, Set<Object> done) {
        // Stops on null, unmanaged, deleted or already visited objects. done.add marks the object
        // before its links are followed, so a link back to it ends there.
        if (object == null || !RealmObject.isManaged(object) || !RealmObject.isValid(object) || !done.add(object)) return;
        // Walks the class and its superclasses up to RealmObject, so inherited model fields are
        // followed while RealmObject's own fields are not.
        for (Class<?> c = object.getClass(); c != null && c != Object.class && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static, @Ignore and @SkipDelete fields are not followed, so their targets
                // survive the owner's deletion.
                if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(Ignore.class)
                        || field.isAnnotationPresent(SkipDelete.class)) continue;
                Object value;
                try {
                    field.setAccessible(true);
                    value = field.get(object);
                } catch (ReflectiveOperationException e) {
                    continue;
                }
                if (value instanceof RealmModel) {
                    deleteCascade((RealmModel) value, done);
                } else if (value instanceof RealmList) {
                    // Copied first, because deleting a child also removes it from the live
                    // RealmList being walked.
                    for (Object item : new ArrayList<>((RealmList<?>) value)) {
                        if (item instanceof RealmModel) deleteCascade((RealmModel) item, done);
                    }
                }
            }
        }
        // Children go first, then the owner. The check repeats because a child's cascade may
        // already have deleted this object through a link back to it.
        if (RealmObject.isValid(object)) RealmObject.deleteFromRealm(object);
    }
    // endregion

    // region change listeners
    public static <T extends RealmModel> void addChangeListener(T object, RealmObjectChangeListener<T> listener) {
        // Realm rejects an unmanaged object here, so the object must be managed.
        RealmObject.addChangeListener(object, listener);
    }

    public static <T extends RealmModel> void removeAllChangeListeners(T object) {
        if (object != null) RealmObject.removeAllChangeListeners(object);
    }

    public static <T> void removeAllChangeListeners(RealmResults<T> results) {
        if (results != null) results.removeAllChangeListeners();
    }
    // endregion
}
