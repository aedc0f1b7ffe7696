/*
 * Declares the attendee network calls: sending a contact message to one user at an event, and
 * fetching the event's attendee filters as a JSON:API array document.
 */
package com.zalviren.carbon.provider.network.interactor.attendee;

import com.zalviren.carbon.model.entity.jsonapi.AttendeeFilterJsonApi;
import com.zalviren.carbon.model.response.CarbonArrayDocument;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface AttendeeInteractor {

    Completable contact(long eventId, long userId, String message);

    Single<CarbonArrayDocument<AttendeeFilterJsonApi>> getAttendeeComponentFilterList(Long eventId);
}
