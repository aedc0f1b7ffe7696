/*
 * Video room entity stored in Realm. fromJsonApi builds rooms with only id, component id and name,
 * leaving description, picture, status, capacity, counts and participants unset. Rooms sort by
 * name without regard to case, and isFull compares the participant count with the capacity.
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.entity.jsonapi.VideoRoomJsonApi;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class VideoRoom extends RealmObject implements Comparable<VideoRoom> {

    @PrimaryKey
    private long id;

    @SerializedName("component_id")
    private long componentId;

    private String name;

    private String description;

    @SerializedName("picture_url")
    private String pictureUrl;

    private String status;

    private int capacity;

    @SerializedName("participant_count")
    private int participantCount;

    /**
     * Left null by both constructors, so getParticipants can return null on an unmanaged room.
     */
    private RealmList<VideoRoomParticipant> participants;

    @Ignore
    private String updateType;

    public VideoRoom() {
    }

    public VideoRoom(long id, long componentId) {
        this.id = id;
        this.componentId = componentId;
    }

    /**
     * A capacity of 0 or below means no limit. Capacity 10 with 10 participants is full, while
     * capacity 0 is never full.
     */
    public boolean isFull() {
        return capacity > 0 && participantCount >= capacity;
    }

    public static List<VideoRoom> fromJsonApi(List<VideoRoomJsonApi> jsonApis) {
        List<VideoRoom> list = new ArrayList<>();
        if (jsonApis != null) {
            for (VideoRoomJsonApi jsonApi : jsonApis) {
                VideoRoom videoRoom = new VideoRoom(Long.parseLong(jsonApi.getId()), jsonApi.getComponentId());
                videoRoom.name = jsonApi.getName();
                list.add(videoRoom);
            }
        }
        return list;
    }

    public long getId() {
        return id;
    }

    public long getComponentId() {
        return componentId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getStatus() {
        return status;
    }

    public RealmList<VideoRoomParticipant> getParticipants() {
        return participants;
    }

    public String getUpdateType() {
        return updateType;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    @Override
    public int compareTo(VideoRoom videoRoom) {
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(videoRoom.name));
    }
}
