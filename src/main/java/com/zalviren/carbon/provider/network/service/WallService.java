/*
 * Declares Retrofit endpoints for a wall component's posts, likes and comments, each answering
 * with a JSON:API document. Fixed paths nest as event, component, post and comment ids. List
 * endpoints take a whole URL so paging can follow server links.
 */
package com.zalviren.carbon.provider.network.service;

import com.zalviren.carbon.model.entity.jsonapi.CommentJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.MiniAttendeeJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.PostJsonApi;
import com.zalviren.carbon.model.request.CommentRequest;
import com.zalviren.carbon.model.request.LikeRequest;
import com.zalviren.carbon.model.request.PostCreateRequest;
import com.zalviren.carbon.model.response.CarbonArrayDocument;
import com.zalviren.carbon.model.response.CarbonObjectDocument;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * Every answer type is a CarbonObjectDocument or CarbonArrayDocument, so all of them go through
 * JsonApiConverterFactory.
 */
public interface WallService {
  // region POSTS
  @POST("v4/events/{event_id}/components/{component_id}/posts")
  Observable<CarbonObjectDocument<PostJsonApi>> createPostJsonApi(
      @Path("event_id") long eventId,
      @Path("component_id") long componentId,
      @Body PostCreateRequest request
  );

  /**
   * Deleting answers with the post document, not an empty body.
   */
  @DELETE("v4/events/{event_id}/components/{component_id}/posts/{post_id}")
  Observable<CarbonObjectDocument<PostJsonApi>> deletePostJsonApi(
      @Path("event_id") long eventId,
      @Path("component_id") long componentId,
      @Path("post_id") long postId
  );

  /**
   * Reporting is a POST without a body and also answers with the post document.
   */
  @POST("v4/events/{event_id}/components/{component_id}/posts/{post_id}/report")
  Observable<CarbonObjectDocument<PostJsonApi>> reportPostJsonApi(
      @Path("event_id") long eventId,
      @Path("component_id") long componentId,
      @Path("post_id") long postId
  );

  /**
   * One path serves liking and unliking; the LikeRequest body selects the state.
   */
  @POST("v4/events/{event_id}/components/{component_id}/posts/{post_id}/like")
  Observable<CarbonObjectDocument<PostJsonApi>> updateLikeStatusJsonApi(
      @Path("event_id") long eventId,
      @Path("component_id") long componentId,
      @Path("post_id") long postId,
      @Body LikeRequest request
  );

  // The URL is taken whole, with its own paging suffix.
  @GET
  Observable<CarbonArrayDocument<MiniAttendeeJsonApi>> getLikerListJsonApi(
      @Url String url
  );
  // endregion

  // region COMMENTS
  @GET
  Observable<CarbonArrayDocument<CommentJsonApi>> getCommentListJsonApi(
      @Url String url
  );

  /**
   * Answers with the new comment document, whereas deleting a comment answers with the post.
   */
  @POST("v4/events/{event_id}/components/{component_id}/posts/{post_id}/comments")
  Observable<CarbonObjectDocument<CommentJsonApi>> postCommentJsonApi(
      @Path("event_id") long eventId,
      @Path("component_id") long componentId,
      @Path("post_id") long postId,
      @Body CommentRequest request
  );

  /**
   * Answers with the post document instead of the removed comment.
   */
  @DELETE("v4/events/{event_id}/components/{component_id}/posts/{post_id}/comments/{comment_id}")
  Observable<CarbonObjectDocument<PostJsonApi>> deleteCommentJsonApi(
      @Path("event_id") long eventId,
      @Path("component_id") long componentId,
      @Path("post_id") long postId,
      @Path("comment_id") long commentId
  );
  // endregion
}
