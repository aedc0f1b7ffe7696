/*
 * Stores each ordered attendee list as an AttendeeHolder whose string id joins holder type, holder
 * id and parent id. Reads go through RealmInteractorImpl.getRealmObjectById. Inserts and removals
 * run inside RealmInteractorImpl.continueWithRealmTransaction. Every write here uses NO_PARENT as
 * the parent, so getAttendeeHolder with another parentId finds only holders written by other code.
 */
package com.zalviren.carbon.provider.network.interactor.attendeeholder;

import com.zalviren.carbon.model.entity.Attendee;
import com.zalviren.carbon.model.entity.AttendeeHolder;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;
import com.drarerex.frame.provider.widget.OnAsyncSetter;

import io.reactivex.Completable;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.List;

/**
 * Ordered attendee lists kept apart from the attendees themselves, one per holder type, holder
 * and parent, under the id "type_holder_parent".
 */
public class AttendeeHolderInteractorImpl implements AttendeeHolderInteractor {

    /**
     * Ends the id of holders without a parent; for example, type 2 and holder 15 give "2_15_-1".
     */
    private static final long NO_PARENT = -1L;

    private static String getHolderId(int holderType, long holderId, long parentId) {
        // Example: (2, 15, 7) gives "2_15_7".
        return holderType + "_" + holderId + "_" + parentId;
    }

    @Override
    public AttendeeHolder getAttendeeHolder(Realm realm, int holderType, long holderId, long parentId) {
        return RealmInteractorImpl.getRealmObjectById(realm, AttendeeHolder.class, getHolderId(holderType, holderId, parentId));
    }

    /**
     * Only the attendees among the given objects are kept; with append they follow the stored
     * ones.
     */
    @Override
    public Completable insertHolderAttendeesAsync(int holderType, long holderId, List<?> attendees, boolean append) {
        return RealmInteractorImpl.continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
            @Override
            public void onObjectResult(Realm realm) {
                RealmList<Attendee> attendeeList = new RealmList<>();
                // Read under the same NO_PARENT id that the write below uses, so append extends
                // the list stored by the previous insert.
                AttendeeHolder stored = getAttendeeHolder(realm, holderType, holderId, NO_PARENT);
                // Without append, or when nothing is stored yet, the new list replaces the old one
                // entirely.
                if (append && stored != null) attendeeList.addAll(stored.getAttendeeList());
                for (Object attendee : attendees) {
                    // Non-Attendee elements are dropped, and no check removes repeats. For
                    // example, stored [a] with append and input [b, "x", a] gives [a, b, a].
                    if (attendee instanceof Attendee) attendeeList.add((Attendee) attendee);
                }
                // copyToRealmOrUpdate overwrites any holder that has the same id.
                realm.copyToRealmOrUpdate(new AttendeeHolder(getHolderId(holderType, holderId, NO_PARENT), attendeeList));
            }
        });
    }

    @Override
    public Completable removeHolderAttendeesAsync(int holderType, long holderId) {
        return RealmInteractorImpl.continueWithRealmTransaction(new OnAsyncSetter<Realm>() {
            @Override
            public void onObjectResult(Realm realm) {
                // The trailing underscore keeps similar ids apart. The prefix "2_1_" does not
                // match "2_15_-1", so holder 1 never deletes holder 15's lists.
                String prefix = holderType + "_" + holderId + "_";
                // toArray takes a snapshot before deleting, so removals do not change the results
                // being looped over.
                for (AttendeeHolder holder : realm.where(AttendeeHolder.class).findAll().toArray(new AttendeeHolder[0])) {
                    // Deletes this type and holder's lists for every parent id.
                    if (holder.getId().startsWith(prefix)) RealmObject.deleteFromRealm(holder);
                }
            }
        });
    }

    /**
     * Runs inside the caller's transaction.
     */
    @Override
    public void removeWholeComponentAttendeeHolders(Realm realm, long componentId) {
        // Only the middle segment of "type_holder_parent" has an underscore on both sides, so this
        // matches holders whose holder id is componentId, of any type. For example, 7 matches
        // "2_7_-1" and "3_7_4" but not "7_2_-1".
        for (AttendeeHolder holder : realm.where(AttendeeHolder.class).contains("id", "_" + componentId + "_")
                .findAll().toArray(new AttendeeHolder[0])) {
            RealmObject.deleteFromRealm(holder);
        }
    }
}
