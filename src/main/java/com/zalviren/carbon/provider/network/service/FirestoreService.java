package com.zalviren.carbon.provider.network.service;

import com.zalviren.carbon.model.entity.jsonapi.MiniAttendeeJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.UserJsonApi;
import com.zalviren.carbon.model.response.CarbonArrayDocument;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * The chat's user lookups. Each URL is a page of "v4/events/{event_id}/attendee_users" or
 * "v4/users" with its ids query.
 */
public interface FirestoreService {
  @GET
  Observable<CarbonArrayDocument<MiniAttendeeJsonApi>> getAttendeeUserList(
      @Url String url
  );

  @GET
  Observable<CarbonArrayDocument<UserJsonApi>> getUserList(
      @Url String url
  );
}
