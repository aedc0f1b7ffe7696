/*
 * Declares Retrofit calls to LinkedIn: a POST for the access token, and GETs for the profile and
 * the email address, each mapped to its own response model.
 */
package com.zalviren.carbon.provider.network.service;

import com.zalviren.carbon.model.response.AccessTokenResponse;
import com.zalviren.carbon.model.response.LinkedInEmailResponse;
import com.zalviren.carbon.model.response.LinkedInUserResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface LinkedInService {
  // The URLs come whole, with their query.
  @POST
  Observable<AccessTokenResponse> getAccessToken(
      @Url String url
  );

  /**
   * The full URL is passed in, as for the token call.
   */
  @GET
  Observable<LinkedInUserResponse> getProfile(
      @Url String url
  );

  /**
   * The full URL is passed in, as for the profile call.
   */
  @GET
  Observable<LinkedInEmailResponse> getUserEmail(
      @Url String url
  );
}
