/*
 * Declares storage of ordered attendee lists in Realm. The lookup and the component-wide delete
 * run on the caller's Realm, while insert and remove run in their own transaction and return a
 * Completable.
 */
package com.zalviren.carbon.provider.network.interactor.attendeeholder;

import com.zalviren.carbon.model.entity.AttendeeHolder;

import io.reactivex.Completable;
import io.realm.Realm;

import java.util.List;

public interface AttendeeHolderInteractor {

    AttendeeHolder getAttendeeHolder(Realm realm, int holderType, long holderId, long parentId);

    Completable insertHolderAttendeesAsync(int holderType, long holderId, List<?> attendees, boolean append);

    Completable removeHolderAttendeesAsync(int holderType, long holderId);

    void removeWholeComponentAttendeeHolders(Realm realm, long componentId);
}
