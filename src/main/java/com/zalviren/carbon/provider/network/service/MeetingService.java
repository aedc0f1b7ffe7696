/*
 * Declares the meeting endpoints as a Retrofit interface. Listing, offering, responding to and
 * cancelling meetings use unversioned paths decoded as BaseResponse or MeetingListResponse. One
 * meeting is read from a v4 path as a CarbonObjectDocument of MeetingJsonApi. Each method returns
 * an RxJava Observable of the decoded body.
 */
package com.zalviren.carbon.provider.network.service;

import com.zalviren.carbon.model.entity.jsonapi.MeetingJsonApi;
import com.zalviren.carbon.model.request.MeetingOfferRequest;
import com.zalviren.carbon.model.request.MeetingRespondRequest;
import com.zalviren.carbon.model.response.BaseResponse;
import com.zalviren.carbon.model.response.CarbonObjectDocument;
import com.zalviren.carbon.model.response.MeetingListResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface MeetingService {
  // region MEETING
  @GET("meetings")
  Observable<MeetingListResponse> getUserMeetings();

  @POST("meetings/offer")
  Observable<BaseResponse> offerMeeting(
      @Body MeetingOfferRequest request
  );

  @POST("meetings/respond")
  Observable<BaseResponse> respondMeeting(
      @Body MeetingRespondRequest request
  );

  /**
   * meetingId fills the path, and the DELETE carries no body.
   */
  @DELETE("meetings/{meeting_id}")
  Observable<BaseResponse> cancelMeeting(
      @Path("meeting_id") long meetingId
  );

  @GET("v4/meetings/{meeting_id}")
  Observable<CarbonObjectDocument<MeetingJsonApi>> getMeeting(
          @Path("meeting_id") long meetingId
  );
  // endregion
}
