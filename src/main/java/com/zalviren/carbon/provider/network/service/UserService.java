/*
 * Declares Retrofit endpoints under "users", grouped as sign-in, user records and terms version.
 * No method returns a JSON:API document, so JsonApiConverterFactory passes each one to the next
 * converter. Paths have no "v4/" prefix, unlike the session and wall endpoints.
 */
package com.zalviren.carbon.provider.network.service;

import com.zalviren.carbon.model.request.ContinueRequest;
import com.zalviren.carbon.model.request.CreateUserRequest;
import com.zalviren.carbon.model.request.CustomTokenRequest;
import com.zalviren.carbon.model.request.ForgotPasswordRequest;
import com.zalviren.carbon.model.request.LoginRequest;
import com.zalviren.carbon.model.request.SSOTokenRequest;
import com.zalviren.carbon.model.request.TermsUserVersionRequest;
import com.zalviren.carbon.model.request.UpdateUserRequest;
import com.zalviren.carbon.model.response.BaseResponse;
import com.zalviren.carbon.model.response.BaseUserResponse;
import com.zalviren.carbon.model.response.ContinueResponse;
import com.zalviren.carbon.model.response.CustomTokenResponse;
import com.zalviren.carbon.model.response.TermsVersionResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Methods are grouped by region: sign-in flows first, then user records, then terms.
 */
public interface UserService {
  // region SIGN IN
  @POST("users/continue")
  Observable<ContinueResponse> continueUser(
      @Body ContinueRequest request
  );

  /**
   * Exchanges a LoginRequest for the full BaseUserResponse.
   */
  @POST("users/login")
  Observable<BaseUserResponse> login(
      @Body LoginRequest request
  );

  /**
   * The custom and SSO token calls answer with the same CustomTokenResponse type.
   */
  @POST("users/custom_token")
  Observable<CustomTokenResponse> getCustomToken(
      @Body CustomTokenRequest request
  );

  /**
   * Same response type as getCustomToken, with an SSOTokenRequest body instead.
   */
  @POST("users/sso_token")
  Observable<CustomTokenResponse> getSSOToken(
      @Body SSOTokenRequest request
  );

  /**
   * Sends only the ForgotPasswordRequest; the answer is a plain BaseResponse.
   */
  @POST("users/forgot_password")
  Observable<BaseResponse> forgotPassword(
      @Body ForgotPasswordRequest request
  );

  /**
   * Has no body; the server identifies the session to end from the request itself.
   */
  @POST("users/logout")
  Observable<BaseResponse> logout();
  // endregion

  // region USER
  @POST("users")
  Observable<BaseUserResponse> createUser(
      @Body CreateUserRequest request
  );

  /**
   * Reads the signed-in user without an id, unlike getUser below.
   */
  @GET("users/me")
  Observable<BaseUserResponse> getMyself();

  /**
   * Reads any user by id and returns the same BaseUserResponse type as getMyself.
   */
  @GET("users/{user_id}")
  Observable<BaseUserResponse> getUser(
      @Path("user_id") long userId
  );

  /**
   * Updates by id with a PUT; the answer is the resulting user.
   */
  @PUT("users/{user_id}")
  Observable<BaseUserResponse> updateUser(
      @Path("user_id") long userId,
      @Body UpdateUserRequest request
  );

  /**
   * The answer is a plain BaseResponse rather than the deleted user.
   */
  @DELETE("users/{user_id}")
  Observable<BaseResponse> deleteUser(
      @Path("user_id") long userId
  );
  // endregion

  // region TERMS
  @GET("users/terms_version")
  Observable<TermsVersionResponse> getUserTermsVersion();

  /**
   * Shares its path with getUserTermsVersion; POST sets the version and GET reads it.
   */
  @POST("users/terms_version")
  Observable<BaseResponse> setUserTermsVersion(
      @Body TermsUserVersionRequest request
  );
  // endregion
}
