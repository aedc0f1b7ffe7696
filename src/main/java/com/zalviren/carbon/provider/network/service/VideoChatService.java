/*
 * Declares the two video join endpoints. Both are POSTs without a body that answer with
 * VideoChatJoinResponse, which VideoChatInteractorImpl turns into a MeetingSessionConfiguration.
 */
package com.zalviren.carbon.provider.network.service;

import com.zalviren.carbon.model.response.VideoChatJoinResponse;

import io.reactivex.Observable;

import retrofit2.http.POST;
import retrofit2.http.Path;

public interface VideoChatService {
  /**
   * Addresses a video chat by its own id alone.
   */
  @POST("v4/video_chats/{video_chat_id}/attendees")
  Observable<VideoChatJoinResponse> joinVideoChat(
      @Path("video_chat_id") long videoChatId
  );

  /**
   * A video room is nested under its event and component instead.
   */
  @POST("v4/events/{event_id}/components/{component_id}/video_rooms/{video_room_id}/attendees")
  Observable<VideoChatJoinResponse> joinVideoRoom(
      @Path("event_id") long eventId,
      @Path("component_id") long componentId,
      @Path("video_room_id") long videoRoomId
  );
}
