/*
 * Declares the event-side HTTP API as a Retrofit interface, grouped into regions: event lists and
 * details, components and the content nested under them, app versioning, and some further calls.
 * Retrofit fills {placeholders} from @Path arguments, appends @Query arguments, serializes @Body
 * objects, and returns an RxJava Observable of the decoded body. Most component calls need both
 * the event id and the component id, and nested resources add their own id, so callers must hold
 * the whole id chain. Older paths decode into *Response classes, and v4 paths decode into
 * CarbonObjectDocument or CarbonArrayDocument wrappers.
 */
package com.zalviren.carbon.provider.network.service;

import com.zalviren.carbon.model.entity.jsonapi.AttendeeJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.EventJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.ItemExchangeJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.ItemJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.MidiEventJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.PostJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.QuestionAndAnswerJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.QuestionJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.SessionExchangeJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.SessionJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.WallUserSpecificJsonApi;
import com.zalviren.carbon.model.request.ContactPlannerRequest;
import com.zalviren.carbon.model.request.JoinEventRequest;
import com.zalviren.carbon.model.request.QARequest;
import com.zalviren.carbon.model.request.ReviewRequest;
import com.zalviren.carbon.model.request.RoomRequest;
import com.zalviren.carbon.model.request.VotePollRequest;
import com.zalviren.carbon.model.request.WatcherRequest;
import com.zalviren.carbon.model.response.AnnouncementResponse;
import com.zalviren.carbon.model.response.AnnouncementsResponse;
import com.zalviren.carbon.model.response.AttendeeResponse;
import com.zalviren.carbon.model.response.BaseResponse;
import com.zalviren.carbon.model.response.CarbonArrayDocument;
import com.zalviren.carbon.model.response.CarbonObjectDocument;
import com.zalviren.carbon.model.response.ComponentResponse;
import com.zalviren.carbon.model.response.ComponentsResponse;
import com.zalviren.carbon.model.response.EventAndCommunityListResponse;
import com.zalviren.carbon.model.response.EventDetailResponse;
import com.zalviren.carbon.model.response.EventListPageResponse;
import com.zalviren.carbon.model.response.EventListResponse;
import com.zalviren.carbon.model.response.EventOverviewResponse;
import com.zalviren.carbon.model.response.IdentifierResponse;
import com.zalviren.carbon.model.response.LiveStreamResponse;
import com.zalviren.carbon.model.response.MapResponse;
import com.zalviren.carbon.model.response.MapsResponse;
import com.zalviren.carbon.model.response.PollAnswersResponse;
import com.zalviren.carbon.model.response.PollListResponse;
import com.zalviren.carbon.model.response.PollResponse;
import com.zalviren.carbon.model.response.QrItemResponse;
import com.zalviren.carbon.model.response.RegionResponse;
import com.zalviren.carbon.model.response.RegionsResponse;
import com.zalviren.carbon.model.response.RoomResponse;
import com.zalviren.carbon.model.response.SocialAccountResponse;
import com.zalviren.carbon.model.response.SocialAccountsResponse;
import com.zalviren.carbon.model.response.TrackResponse;
import com.zalviren.carbon.model.response.TracksResponse;
import com.zalviren.carbon.model.response.VersionCheckResponse;
import com.zalviren.carbon.model.response.VideoRoomListResponse;
import com.zalviren.carbon.model.response.VideoRoomResponse;
import com.zalviren.carbon.model.response.WatcherResponse;
import com.zalviren.carbon.model.response.WebItemResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The suppressed inspections cover parameters that are always passed the same value and missing
 * Javadoc. They have no effect on the requests Retrofit generates.
 */
@SuppressWarnings({"SameParameterValue", "JavaDoc"})
public interface EventService {
  // region EVENT LIST & DETAILS
  @Deprecated
  @GET("v2/events/{id}")
  Observable<EventDetailResponse> getEventDetail(
      @Path("id") long eventId
  );

  // Marked deprecated, so callers get a compiler warning, but the request is still built and sent
  // as declared.
  @Deprecated
  @GET("v3/events/attended")
  Observable<EventListResponse> getMyEvents();

  @Deprecated
  @GET("v3/events")
  Observable<EventAndCommunityListResponse> getEvents();

  @GET("events/featured")
  Observable<EventListResponse> getFeaturedEvents();

  @GET("events/{id}/overview")
  Observable<EventOverviewResponse> getEventOverview(
      @Path("id") long eventId
  );

  // Paged search: offset is an int, so it is always sent, even when it is 0. Retrofit leaves out a
  // query parameter whose value is null, so a null query or searchType simply drops that key from
  // the URL.
  @GET("v3/events/search")
  Observable<EventListPageResponse> search(
      @Query("query") String query,
      @Query("search_type") String searchType,
      @Query("offset") int offset);

  // Uses the same search path as search, but the argument named query is sent under the
  // access_code key. No search_type or offset is added.
  @GET("v3/events/search")
  Observable<EventListResponse> searchWithAccessCode(
      @Query("access_code") String query);

  // Serializes the JoinEventRequest as the body of a POST to the event's v3 attendees collection
  // and decodes the reply as AttendeeResponse.
  @POST("v3/events/{id}/attendees")
  Observable<AttendeeResponse> joinEvent(
      @Path("id") long eventId,
      @Body JoinEventRequest request
  );
  // endregion

  // region EVENT COMPONENTS
  @GET("v2/events/{event_id}/components")
  Observable<ComponentsResponse> getComponents(
          @Path("event_id") long eventId
  );

  // Reads one component under its event. getComponents, just above, reads the list from the same
  // base path without the component id.
  @GET("v2/events/{event_id}/components/{component_id}")
  Observable<ComponentResponse> getComponent(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId
  );

  // Reads a component's Q&A container. Its questions are reached through the longer
  // .../question_and_answer/questions paths below.
  @GET("v4/events/{event_id}/components/{component_id}/qa_item/question_and_answer")
  Observable<CarbonObjectDocument<QuestionAndAnswerJsonApi>> getComponentQAItemJsonApi(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId
  );

  // The caller supplies the whole URL; Retrofit uses it in place of a path template and resolves
  // it against the base URL when it is relative.
  @GET
  Observable<CarbonArrayDocument<QuestionJsonApi>> getQaListJsonApi(@Url String url);

  // Posts a new question to the component's Q&A. The QARequest is serialized as the body, and the
  // reply is decoded as a single QuestionJsonApi document.
  @POST("v4/events/{event_id}/components/{component_id}/qa_item/question_and_answer/questions")
  Observable<CarbonObjectDocument<QuestionJsonApi>> postComponentQAJsonApi(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId,
          @Body QARequest request
  );

  // Same prefix as postComponentQAJsonApi, plus the question id as the last segment, so one
  // question is fetched instead of one being created.
  @GET("v4/events/{event_id}/components/{component_id}/qa_item/question_and_answer/questions/{id}")
  Observable<CarbonObjectDocument<QuestionJsonApi>> getComponentQaQuestionJsonApi(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId,
          @Path("id") long questionId
  );
  // endregion

  // region const COMPONENTS: MAPS
  @GET("events/{event_id}/components/{component_id}/maps")
  Observable<MapsResponse> getMaps(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId
  );

  // Adds the map id after the maps collection path used by getMaps.
  @GET("events/{event_id}/components/{component_id}/maps/{id}")
  Observable<MapResponse> getMap(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId,
          @Path("id") long mapId
  );
  // endregion

  // region const COMPONENTS: POLLS
  @GET("v3/events/{event_id}/components/{component_id}/polling_item/polls")
  Observable<PollListResponse> getComponentPollList(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId
  );

  // Long path values are written in decimal, so a pollId of 42 gives .../polling_item/polls/42.
  @GET("v3/events/{event_id}/components/{component_id}/polling_item/polls/{poll_id}")
  Observable<PollResponse> getComponentPoll(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId,
          @Path("poll_id") long pollId
  );

  // @Body is declared first, but Retrofit binds parameters by their annotations, not their
  // position. The request is the same as if the body came last, and it is posted to
  // .../polls/{poll_id}/vote.
  @POST("v3/events/{event_id}/components/{component_id}/polling_item/polls/{poll_id}/vote")
  Observable<PollResponse> voteComponentPoll(
          @Body VotePollRequest request,
          @Path("event_id") long eventId,
          @Path("component_id") long componentId,
          @Path("poll_id") long pollId
  );

  // The literal answers segment takes the place a poll id has in getComponentPoll. This call takes
  // no poll id and decodes into PollAnswersResponse.
  @GET("v3/events/{event_id}/components/{component_id}/polling_item/polls/answers")
  Observable<PollAnswersResponse> getComponentPollAnswers(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId
  );
  // endregion

  // region const COMPONENTS: ANNOUNCEMENTS
  @GET("events/{event_id}/components/{component_id}/announcements")
  Observable<AnnouncementsResponse> getAnnouncements(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId
  );

  // Adds the announcement id after the collection path used by getAnnouncements.
  @GET("events/{event_id}/components/{component_id}/announcements/{id}")
  Observable<AnnouncementResponse> getAnnouncement(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId,
          @Path("id") long announcementId
  );
  // endregion

  // region const COMPONENTS: TRACKS
  @GET("events/{event_id}/components/{component_id}/tracks")
  Observable<TracksResponse> getTracks(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId
  );

  // The placeholder is named track_id, and the @Path value must match it exactly for Retrofit to
  // substitute it.
  @GET("events/{event_id}/components/{component_id}/tracks/{track_id}")
  Observable<TrackResponse> getTrack(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId,
          @Path("track_id") long trackId
  );
  // endregion

  // region const COMPONENTS: ATTENDEES
  @GET
  Observable<CarbonArrayDocument<AttendeeJsonApi>> getAttendeeListJsonApi(
          @Url String url,
          @Query("filter[lexemes_has_every_term]") String searchTerms,
          @Query("filter[badge_ids_overlaps]") String chipId,
          @Query("sort") String sortBy,
          @Query("is_favorite") Boolean isFilterFavorite);

  // The attendee is nested directly under the event, not under a component, so only two ids are
  // needed.
  @GET("v4/events/{event_id}/attendees/{attendee_id}")
  Observable<CarbonObjectDocument<AttendeeJsonApi>> getAttendeeJsonApi(
          @Path("event_id") long eventId,
          @Path("attendee_id") long attendeeId
  );

  // The literal me segment stands where an attendee id would go, so only the event id is passed.
  @GET("v4/events/{event_id}/attendees/me")
  Observable<CarbonObjectDocument<AttendeeJsonApi>> getMyAttendeeJsonApi(
          @Path("event_id") long eventId
  );
  // endregion

  // region const COMPONENTS: LIVE STREAM
  @GET("v3/events/{event_id}/components/{component_id}/live_stream")
  Observable<LiveStreamResponse> getLiveStream(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId
  );

  // Live stream polls nest three ids: event, component, then live stream. They use the plural
  // live_streams segment, unlike getLiveStream above, which uses the singular live_stream and
  // takes no stream id.
  @GET("v3/events/{event_id}/components/{component_id}/live_streams/{live_stream_id}/polls")
  Observable<PollListResponse> getLiveStreamPollList(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId,
          @Path("live_stream_id") long liveStreamId
  );

  // Extends getLiveStreamPollList's path with the poll id to read a single poll.
  @GET("v3/events/{event_id}/components/{component_id}/live_streams/{live_stream_id}/polls/{poll_id}")
  Observable<PollResponse> getLiveStreamPoll(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId,
          @Path("live_stream_id") long liveStreamId,
          @Path("poll_id") long pollId
  );

  // The literal answers segment sits where the poll id goes in getLiveStreamPoll, so no poll id is
  // passed.
  @GET("v3/events/{event_id}/components/{component_id}/live_streams/{live_stream_id}/polls/answers")
  Observable<PollAnswersResponse> getLiveStreamPollAnswers(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId,
          @Path("live_stream_id") long liveStreamId
  );

  // As in voteComponentPoll, the leading @Body does not change the request. The vote is posted to
  // the poll's /vote path under the live stream.
  @POST("v3/events/{event_id}/components/{component_id}/live_streams/{live_stream_id}/polls/{poll_id}/vote")
  Observable<PollResponse> voteLiveStreamPoll(
          @Body VotePollRequest request,
          @Path("event_id") long eventId,
          @Path("component_id") long componentId,
          @Path("live_stream_id") long liveStreamId,
          @Path("poll_id") long pollId
  );

  // The v4 live stream Q&A drops the polls segment, and questions sit directly under
  // question_and_answer. The created question comes back as a single document.
  @POST("v4/events/{event_id}/components/{component_id}/live_streams/{live_stream_id}/question_and_answer/questions")
  Observable<CarbonObjectDocument<QuestionJsonApi>> postLiveStreamQAJsonApi(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId,
          @Path("live_stream_id") long liveStreamId,
          @Body QARequest request
  );

  // Reads the live stream's Q&A container from the path whose questions subpath is used by the two
  // methods beside it.
  @GET("v4/events/{event_id}/components/{component_id}/live_streams/{live_stream_id}/question_and_answer")
  Observable<CarbonObjectDocument<QuestionAndAnswerJsonApi>> getLiveStreamQAItemJsonApi(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId,
          @Path("live_stream_id") long liveStreamId
  );

  // Four ids fill the path in the order event, component, live stream, question.
  @GET("v4/events/{event_id}/components/{component_id}/live_streams/{live_stream_id}/question_and_answer/questions/{id}")
  Observable<CarbonObjectDocument<QuestionJsonApi>> getLiveStreamQaQuestionJsonApi(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId,
          @Path("live_stream_id") long liveStreamId,
          @Path("id") long questionId
  );

  // Posted to a top-level streams path with no ids in the URL, so everything sent travels in the
  // WatcherRequest body.
  @POST("v3/streams/watch")
  Observable<WatcherResponse> sendStreamWatcher(
          @Body WatcherRequest request
  );
  // endregion

  // region const COMPONENTS: SESSIONS
  @GET
  Observable<CarbonArrayDocument<SessionJsonApi>> getSessionListJsonApi(
          @Url String nestedUrl
  );

  // Has the same shape as getSessionListJsonApi: both take a complete URL and decode a
  // SessionJsonApi array. Which list comes back depends only on the URL the caller builds.
  @GET
  Observable<CarbonArrayDocument<SessionJsonApi>> getUnknownSessionListJsonApi(
          @Url String urlWithCorrectIDType
  );

  // Reads one session by id through the v4 path and decodes it as a single SessionJsonApi
  // document.
  @GET("v4/events/{event_id}/components/{component_id}/sessions/{session_id}")
  Observable<CarbonObjectDocument<SessionJsonApi>> getSessionJsonApi(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId,
          @Path("session_id") long sessionId
  );

  // Session polls mirror the live stream polls, with the session id as the third path id and the
  // v3 response classes.
  @GET("v3/events/{event_id}/components/{component_id}/sessions/{session_id}/polls")
  Observable<PollListResponse> getSessionPollList(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId,
          @Path("session_id") long sessionId
  );

  @GET("v3/events/{event_id}/components/{component_id}/sessions/{session_id}/polls/{poll_id}")
  Observable<PollResponse> getSessionPoll(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId,
          @Path("session_id") long sessionId,
          @Path("poll_id") long pollId
  );

  // The leading @Body does not change the request. The vote goes to the poll's /vote path under
  // the session.
  @POST("v3/events/{event_id}/components/{component_id}/sessions/{session_id}/polls/{poll_id}/vote")
  Observable<PollResponse> voteSessionPoll(
          @Body VotePollRequest request,
          @Path("event_id") long eventId,
          @Path("component_id") long componentId,
          @Path("session_id") long sessionId,
          @Path("poll_id") long pollId
  );

  // The literal answers segment replaces the poll id of getSessionPoll.
  @GET("v3/events/{event_id}/components/{component_id}/sessions/{session_id}/polls/answers")
  Observable<PollAnswersResponse> getSessionPollAnswers(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId,
          @Path("session_id") long sessionId
  );

  // Posts a session question through the v4 path, which has no polls segment; the QARequest is
  // serialized as the body.
  @POST("v4/events/{event_id}/components/{component_id}/sessions/{session_id}/question_and_answer/questions")
  Observable<CarbonObjectDocument<QuestionJsonApi>> postSessionQAJsonApi(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId,
          @Path("session_id") long sessionId,
          @Body QARequest request
  );

  // Reads the session's Q&A container, whose questions live under the questions subpath used
  // beside it.
  @GET("v4/events/{event_id}/components/{component_id}/sessions/{session_id}/question_and_answer")
  Observable<CarbonObjectDocument<QuestionAndAnswerJsonApi>> getSessionQAItemJsonApi(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId,
          @Path("session_id") long sessionId
  );

  // Ids fill the path in the order event, component, session, question.
  @GET("v4/events/{event_id}/components/{component_id}/sessions/{session_id}/question_and_answer/questions/{id}")
  Observable<CarbonObjectDocument<QuestionJsonApi>> getSessionQaQuestionJsonApi(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId,
          @Path("session_id") long sessionId,
          @Path("id") long questionId
  );
  // endregion

  // region const COMPONENTS: ITEMS
  @GET
  Observable<CarbonArrayDocument<ItemJsonApi>> getItemListJsonApi(
          @Url String nestedUrl
  );

  // Has the same shape as getItemListJsonApi; the caller's URL alone decides which items are
  // listed.
  @GET
  Observable<CarbonArrayDocument<ItemJsonApi>> getUnknownItemListJsonApi(
          @Url String urlWithCorrectIDType
  );

  // Reads one item by id through the v4 path.
  @GET("v4/events/{event_id}/components/{component_id}/items/{item_id}")
  Observable<CarbonObjectDocument<ItemJsonApi>> getItemJsonApi(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId,
          @Path("item_id") long itemId
  );
  // endregion

  // region const COMPONENTS: WEB & REGIONS
  @GET("events/{event_id}/components/{component_id}/web_item")
  Observable<WebItemResponse> getWebItem(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId
  );

  // Regions use the unversioned component path and decode into RegionsResponse.
  @GET("events/{event_id}/components/{component_id}/regions")
  Observable<RegionsResponse> getRegions(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId
  );

  // Adds the region id after the regions collection path.
  @GET("events/{event_id}/components/{component_id}/regions/{region_id}")
  Observable<RegionResponse> getRegion(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId,
          @Path("region_id") long regionId
  );
  // endregion

  // region const COMPONENTS: SOCIAL ACCOUNTS
  @GET("events/{event_id}/components/{component_id}/social_accounts")
  Observable<SocialAccountsResponse> getSocialAccounts(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId
  );

  // Adds the social account id after the collection path used by getSocialAccounts.
  @GET("events/{event_id}/components/{component_id}/social_accounts/{id}")
  Observable<SocialAccountResponse> getSocialAccount(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId,
          @Path("id") long socialAccountId
  );
  // endregion

  // region const COMPONENTS: QR ITEM
  @GET("events/{event_id}/components/{component_id}/qr")
  Observable<QrItemResponse> getQrItem(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId
  );
  // endregion

  // region const COMPONENTS: VIDEO ROOMS
  @GET("/events/{event_id}/components/{component_id}/video_rooms")
  Observable<VideoRoomListResponse> getVideoRoomList(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId
  );

  // The leading slash makes Retrofit resolve the path from the host root, dropping any path part
  // of the base URL. getVideoRoomList above resolves the same way.
  @GET("/events/{event_id}/components/{component_id}/video_rooms/{video_room_id}")
  Observable<VideoRoomResponse> getVideoRoom(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId,
          @Path("video_room_id") long videoRoomId
  );
  // endregion

  // region Versioning
  @GET("apps/{app_id}/versions")
  Observable<VersionCheckResponse> checkAppVersion(@Path("app_id") int appId);

  // The body is declared first again, and Retrofit binds it by annotation. app_id fills the path
  // and the ReviewRequest is serialized as the body.
  @POST("apps/{app_id}/review")
  Observable<BaseResponse> sendAppReview(
      @Body ReviewRequest request,
      @Path("app_id") long appId
  );
  // endregion

  @GET("v4/events/{event_id}/components/{component_id}/user_specific")
  Observable<CarbonArrayDocument<SessionExchangeJsonApi>> getUserSpecificSessionExchangeList(
      @Path("event_id") long eventId,
      @Path("component_id") long componentId
  );

  // Same URL as getUserSpecificSessionExchangeList; only the declared return type differs. The
  // converter decodes the same response as ItemExchangeJsonApi, so the caller must pick the method
  // that matches the component.
  @GET("v4/events/{event_id}/components/{component_id}/user_specific")
  Observable<CarbonArrayDocument<ItemExchangeJsonApi>> getUserSpecificItemExchangeList(
      @Path("event_id") long eventId,
      @Path("component_id") long componentId
  );

  // Posted to a top-level shake path with only the RoomRequest body, and decoded as RoomResponse.
  @POST("shake")
  Observable<RoomResponse> getRoom(@Body RoomRequest body);

  // A third use of the user_specific path. Here the reply is decoded as one
  // WallUserSpecificJsonApi object rather than an array.
  @GET("v4/events/{event_id}/components/{component_id}/user_specific")
  Observable<CarbonObjectDocument<WallUserSpecificJsonApi>> getUserSpecificWall(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId
  );

  // Both this call and getEventListJsonApi take a full URL and decode MidiEventJsonApi arrays, so
  // only the URL passed separates them.
  @GET
  Observable<CarbonArrayDocument<MidiEventJsonApi>> getMyEventListJsonApi(@Url String nestedUrl);

  @GET
  Observable<CarbonArrayDocument<MidiEventJsonApi>> getEventListJsonApi(@Url String nestedUrl);

  // Reads one event by id from the v4 path as an EventJsonApi document.
  @GET("v4/events/{event_id}")
  Observable<CarbonObjectDocument<EventJsonApi>> getEventJsonApi(
          @Path("event_id") long eventId
  );

  // The placeholder here is spelled eventId, not event_id, and the @Path value must match it
  // exactly for Retrofit to substitute it.
  @POST("events/{eventId}/contact_planner")
  Observable<BaseResponse> contactPlanner(
          @Path("eventId") long eventId,
          @Body ContactPlannerRequest request
  );

  // The caller supplies the full URL; the reply is decoded as a PostJsonApi array.
  @GET
  Observable<CarbonArrayDocument<PostJsonApi>> getPostListJsonApi(@Url String nestedUrl);

  // Reads one post by id under its event and component.
  @GET("v4/events/{event_id}/components/{component_id}/posts/{post_id}")
  Observable<CarbonObjectDocument<PostJsonApi>> getPostJsonApi(
          @Path("event_id") long eventId,
          @Path("component_id") long componentId,
          @Path("post_id") long postId
  );

  // Takes no arguments and has no ids in the path, so the call is the same for every caller; the
  // reply is decoded as IdentifierResponse.
  @GET("tools/identity/encode")
  Observable<IdentifierResponse> getReferIdentifier();
}
