/*
 * Track entity stored in Realm and built from JSON:API resources by fromJsonApi. Identity,
 * ordering and hashing all rest on the id alone, while the selection flag and count live only in
 * memory.
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.entity.jsonapi.TrackJsonApi;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class Track extends RealmObject implements Comparable<Track> {

    @PrimaryKey
    private long id;

    @SerializedName("component_id")
    private long componentId;

    private String name;

    private String color;

    @SerializedName("is_no_track")
    private boolean isNoTrack;

    @Ignore
    private boolean isNotSelected;

    /**
     * Also kept out of Realm; callers set it through setCount.
     */
    @Ignore
    private int count;

    public Track() {
    }

    public Track(long id, long componentId, String name) {
        this.id = id;
        this.componentId = componentId;
        this.name = name;
    }

    /**
     * A null input yields an empty list. Each id arrives as a string and is parsed with
     * Long.parseLong, so an id such as "12a" throws NumberFormatException and aborts the whole
     * conversion.
     */
    public static List<Track> fromJsonApi(List<TrackJsonApi> jsonApis) {
        List<Track> list = new ArrayList<>();
        if (jsonApis != null) {
            for (TrackJsonApi jsonApi : jsonApis) {
                Track track = new Track();
                track.id = Long.parseLong(jsonApi.getId());
                track.componentId = jsonApi.getComponentId();
                track.name = jsonApi.getName();
                track.color = jsonApi.getColor();
                track.isNoTrack = jsonApi.isNoTrack();
                list.add(track);
            }
        }
        return list;
    }

    @Override
    public int compareTo(Track track) {
        return Long.compare(id, track.id);
    }

    /**
     * A track is the same track as another copy of it with the same id.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Track && ((Track) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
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

    public boolean isNoTrack() {
        return isNoTrack;
    }

    public boolean isNotSelected() {
        return isNotSelected;
    }

    public void setNotSelected(boolean notSelected) {
        this.isNotSelected = notSelected;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
