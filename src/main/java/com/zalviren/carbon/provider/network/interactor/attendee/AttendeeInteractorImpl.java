/*
 * Adapts AttendeeService calls to RxJava results. The service arrives through a Single, and each
 * method first waits for it with flatMap. Each method then narrows the service's Observable to a
 * single emission.
 */
package com.zalviren.carbon.provider.network.interactor.attendee;

import com.zalviren.carbon.model.entity.jsonapi.AttendeeFilterJsonApi;
import com.zalviren.carbon.model.request.ContactRequest;
import com.zalviren.carbon.model.response.CarbonArrayDocument;
import com.zalviren.carbon.provider.network.service.AttendeeService;

import io.reactivex.Completable;
import io.reactivex.Single;

public class AttendeeInteractorImpl implements AttendeeInteractor {

    /**
     * No request is sent until a returned stream is subscribed and this Single supplies the
     * service.
     */
    private final Single<AttendeeService> attendeeServiceSingle;

    public AttendeeInteractorImpl(Single<AttendeeService> attendeeServiceSingle) {
        this.attendeeServiceSingle = attendeeServiceSingle;
    }

    @Override
    public Completable contact(long eventId, long userId, String message) {
        // singleOrError fails the stream if the Observable emits no item or more than one.
        // ignoreElement then drops the BaseResponse and keeps only completion or error.
        return attendeeServiceSingle
                .flatMap(service -> service.contact(eventId, userId, new ContactRequest(message)).singleOrError())
                .ignoreElement();
    }

    @Override
    public Single<CarbonArrayDocument<AttendeeFilterJsonApi>> getAttendeeComponentFilterList(Long eventId) {
        // A null eventId fails when it is unboxed to long for the service call, inside the lambda,
        // so RxJava reports it as an error to the subscriber.
        return attendeeServiceSingle.flatMap(service -> service.getAttendeeComponentFilterList(eventId).singleOrError());
    }
}
