/*
 * Declares Retrofit endpoints for attendees. One POST sends a contact message to a user at an
 * event. One GET reads the event's attendee filters as a JSON:API array document.
 */
package com.zalviren.carbon.provider.network.service;

import com.zalviren.carbon.model.entity.jsonapi.AttendeeFilterJsonApi;
import com.zalviren.carbon.model.request.ContactRequest;
import com.zalviren.carbon.model.response.BaseResponse;
import com.zalviren.carbon.model.response.CarbonArrayDocument;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface AttendeeService {
  /**
   * The ContactRequest body carries the message, and the BaseResponse answer is not JSON:API.
   */
  @POST("events/{event_id}/users/{user_id}/contact")
  Observable<BaseResponse> contact(
      @Path("event_id") long eventId,
      @Path("user_id") long userId,
      @Body ContactRequest request
  );

  // The badge filters of the event's attendees with their counts; the meta carries favorite_count.
  @GET("v4/events/{event_id}/attendee_filters")
  Observable<CarbonArrayDocument<AttendeeFilterJsonApi>> getAttendeeComponentFilterList(
      @Path("event_id") long eventId
  );
}
