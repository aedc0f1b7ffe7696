/*
 * Declares Retrofit endpoints for one session, addressed by event, component and session id.
 * Joining answers with a JSON:API object document and attendee pages with an array document, both
 * types that JsonApiConverterFactory parses. Rating answers with a plain BaseResponse.
 */
package com.zalviren.carbon.provider.network.service;

import com.zalviren.carbon.model.entity.jsonapi.AttendeeJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.SessionExchangeJsonApi;
import com.zalviren.carbon.model.request.RatingRequest;
import com.zalviren.carbon.model.request.SessionJoinRequest;
import com.zalviren.carbon.model.response.BaseResponse;
import com.zalviren.carbon.model.response.CarbonArrayDocument;
import com.zalviren.carbon.model.response.CarbonObjectDocument;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface SessionService {
  /**
   * One endpoint serves both join and leave; SessionJoinRequest carries the join flag and an
   * optional reminder in seconds.
   */
  @POST("v4/events/{event_id}/components/{component_id}/sessions/{session_id}/join")
  Observable<CarbonObjectDocument<SessionExchangeJsonApi>> updateJoinStatusJsonApi(
      @Path("event_id") long eventId,
      @Path("component_id") long componentId,
      @Path("session_id") long sessionId,
      @Body SessionJoinRequest request
  );

  // A page of "v4/events/{event_id}/components/{component_id}/sessions/{session_id}/attendees".
  @GET
  Observable<CarbonArrayDocument<AttendeeJsonApi>> getAttendeeListJsonApi(
      @Url String url
  );

  /**
   * The answer is not a JSON:API document, so JsonApiConverterFactory declines it and another
   * converter reads it.
   */
  @POST("v4/events/{event_id}/components/{component_id}/sessions/{session_id}/rating")
  Observable<BaseResponse> rateSession(
      @Path("event_id") long eventId,
      @Path("component_id") long componentId,
      @Path("session_id") long sessionId,
      @Body RatingRequest request
  );
}
