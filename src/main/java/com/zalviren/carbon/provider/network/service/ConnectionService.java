/*
 * Declares the connection endpoints as a Retrofit interface. Retrofit builds each request from the
 * annotations: it fills each {placeholder} from the matching @Path argument and serializes each
 * @Body object as the request body. Each method returns an RxJava Observable of the decoded
 * response. Unversioned paths decode into BaseResponse, while v4 paths decode into
 * CarbonObjectDocument, CarbonArrayDocument or CarbonBaseDocumentResponse wrappers around
 * ConnectionJsonApi.
 */
package com.zalviren.carbon.provider.network.service;

import com.zalviren.carbon.model.entity.jsonapi.ConnectionJsonApi;
import com.zalviren.carbon.model.request.AddConnectionRequest;
import com.zalviren.carbon.model.request.BaseBookmarkRequest;
import com.zalviren.carbon.model.request.BaseNoteRequest;
import com.zalviren.carbon.model.request.ExportConnectionRequest;
import com.zalviren.carbon.model.response.BaseResponse;
import com.zalviren.carbon.model.response.CarbonArrayDocument;
import com.zalviren.carbon.model.response.CarbonBaseDocumentResponse;
import com.zalviren.carbon.model.response.CarbonObjectDocument;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface ConnectionService {

  @POST("connections/export")
  Observable<BaseResponse> exportConnections(@Body ExportConnectionRequest request);

  /**
   * There is no path template here: nestedUrl is the whole target, and Retrofit resolves it
   * against the base URL if it is relative.
   */
  @GET
  Observable<CarbonArrayDocument<ConnectionJsonApi>> getConnectionListJsonApi(
          @Url String nestedUrl);

  @GET("v4/connections/{user_id}")
  Observable<CarbonObjectDocument<ConnectionJsonApi>> getConnectionJsonApi(
          @Path("user_id") long userId);

  @POST("v4/connections/export")
  Observable<CarbonBaseDocumentResponse> exportConnectionsJsonApi(
          @Body ExportConnectionRequest request);

  /**
   * Removes a connection through the unversioned path and decodes the reply as BaseResponse.
   * removeConnectionJsonApi does the same through the v4 path.
   */
  @DELETE("connections/{user_id}")
  Observable<BaseResponse> removeConnection(@Path("user_id") long userId);

  @POST("v4/connections")
  Observable<CarbonObjectDocument<ConnectionJsonApi>> addConnectionJsonApi(
          @Body AddConnectionRequest request);

  @DELETE("v4/connections/{user_id}")
  Observable<CarbonBaseDocumentResponse> removeConnectionJsonApi(@Path("user_id") long userId);

  /**
   * The argument named userId fills the {connection_id} segment.
   */
  @POST("v4/connections/{connection_id}/note")
  Observable<CarbonObjectDocument<ConnectionJsonApi>> updateNoteJsonApi(
          @Path("connection_id") long userId, @Body BaseNoteRequest request);

  @POST("v4/connections/{connection_id}/bookmark")
  Observable<CarbonObjectDocument<ConnectionJsonApi>> updateBookmarkJsonApi(
          @Path("connection_id") long connectionId, @Body BaseBookmarkRequest request);
}
