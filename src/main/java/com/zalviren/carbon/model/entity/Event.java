package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.entity.jsonapi.BadgeJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.EventLocationJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.MidiEventJsonApi;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class Event extends RealmObject {

    @PrimaryKey
    private long id;

    private String name;

    @SerializedName("picture_url")
    private String pictureUrl;

    @SerializedName("big_picture_url")
    private String bigPictureUrl;

    @SerializedName("event_type")
    private String eventType;

    @SerializedName("gathering_type")
    private String gatheringType;

    @SerializedName("pass_type")
    private String passType;

    private String preferencesV3;

    @SerializedName("is_refer_enabled")
    private boolean isReferEnabled;

    private boolean isInside;

    private boolean isSuccessfullyLoaded;

    private Description description;

    @SerializedName("event_app")
    private EventApp eventApp;

    @SerializedName("event_locations")
    private RealmList<EventLocation> eventLocations;

    private RealmList<Badge> badges;

    private RealmList<Banner> banners;

    public static Event fromJsonApi(MidiEventJsonApi jsonApi) {
        if (jsonApi == null) return null;
        Event event = new Event();
        event.id = Long.parseLong(jsonApi.getId());
        event.name = jsonApi.getName();
        event.pictureUrl = jsonApi.getPictureUrl();
        event.bigPictureUrl = jsonApi.getBigPictureUrl();
        event.eventType = jsonApi.getEventType();
        event.gatheringType = jsonApi.getGatheringType();
        event.passType = jsonApi.getPassType();
        event.isReferEnabled = jsonApi.isReferEnabled();
        event.eventLocations = new RealmList<>();
        for (EventLocationJsonApi locationJsonApi : jsonApi.getEventLocationJsonApis()) {
            event.eventLocations.add(EventLocation.fromJsonApi(locationJsonApi));
        }
        event.badges = new RealmList<>();
        for (BadgeJsonApi badgeJsonApi : jsonApi.getBadgeJsonApis()) {
            event.badges.add(Badge.fromJsonApi(badgeJsonApi));
        }
        return event;
    }

    public static List<Event> fromJsonApi(List<? extends MidiEventJsonApi> jsonApis) {
        List<Event> events = new ArrayList<>();
        if (jsonApis != null) {
            for (MidiEventJsonApi jsonApi : jsonApis) {
                Event event = fromJsonApi(jsonApi);
                if (event != null) events.add(event);
            }
        }
        return events;
    }

    public EventLocation getEventLocation() {
        return eventLocations != null && !eventLocations.isEmpty() ? eventLocations.get(0) : null;
    }

    public void setReferEnabledV3(boolean isReferEnabled) {
        this.isReferEnabled = isReferEnabled;
    }

    public void setPassTypeV3(String passType) {
        this.passType = passType;
    }

    public void setPreferencesV3(String preferencesV3) {
        this.preferencesV3 = preferencesV3;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getBigPictureUrl() {
        return bigPictureUrl;
    }

    public void setBigPictureUrl(String bigPictureUrl) {
        this.bigPictureUrl = bigPictureUrl;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getGatheringType() {
        return gatheringType;
    }

    public void setGatheringType(String gatheringType) {
        this.gatheringType = gatheringType;
    }

    public String getPassType() {
        return passType;
    }

    public String getPreferencesV3() {
        return preferencesV3;
    }

    public boolean isReferEnabled() {
        return isReferEnabled;
    }

    public boolean isInside() {
        return isInside;
    }

    public void setInside(boolean Inside) {
        this.isInside = Inside;
    }

    public boolean isSuccessfullyLoaded() {
        return isSuccessfullyLoaded;
    }

    public void setSuccessfullyLoaded(boolean SuccessfullyLoaded) {
        this.isSuccessfullyLoaded = SuccessfullyLoaded;
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public EventApp getEventApp() {
        return eventApp;
    }

    public void setEventApp(EventApp eventApp) {
        this.eventApp = eventApp;
    }

    public RealmList<Badge> getBadges() {
        return badges;
    }

    public void setBadges(RealmList<Badge> badges) {
        this.badges = badges;
    }

    public RealmList<Banner> getBanners() {
        return banners;
    }

    public void setBanners(RealmList<Banner> banners) {
        this.banners = banners;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Event && ((Event) obj).getId() == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
