/*
 * Stores one session in Realm and serves it to global search, the what's-up feed and attendee
 * interaction through the interfaces it implements. fromJsonApi copies the JSON:API fields, wraps
 * nested lists with toRealmList, and builds stream data keyed by the session id. The component and
 * event are looked up on demand rather than stored. Fields marked @Ignore hold in-memory state
 * only and are not saved.
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.base.AttendeeInteractionItem;
import com.zalviren.carbon.model.base.GlobalSearchItem;
import com.zalviren.carbon.model.base.WhatsUpItem;
import com.zalviren.carbon.model.entity.jsonapi.SessionJsonApi;
import com.zalviren.carbon.model.entity.jsonapi.StreamDataJsonApi;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class Session extends RealmObject implements GlobalSearchItem, WhatsUpItem, AttendeeInteractionItem {

    @PrimaryKey
    private long id;

    private long componentId;

    private String name;

    private String overview;

    private int startTime;

    private int endTime;

    private int orderValue;

    private long attendeeCount;

    private float averageRating;

    private long ratingCount;

    private boolean isStreamEnabled;

    private boolean isChatEnabled;

    private boolean isQaEnabled;

    private boolean isPollingEnabled;

    private boolean isMeeting;

    private RealmList<Long> itemIds;

    private RealmList<PropertyGroup> propertyGroups;

    private RealmList<Track> tracks;

    private RealmList<VideoRoom> videoRooms;

    private Region region;

    private StreamData streamData;

    @Ignore
    private SessionExchange sessionExchange;

    @Ignore
    private int listItemType;

    @Ignore
    private boolean isJoining;

    @Ignore
    private boolean isUpdated;

    public Session() {
    }

    public Session(long id) {
        this.id = id;
    }

    /**
     * Returns null for null input, and a non-numeric id makes Long.parseLong throw.
     * propertyGroups, tracks and videoRooms are non-null afterwards because toRealmList
     * substitutes empty lists.
     */
    public static Session fromJsonApi(SessionJsonApi jsonApi) {
        if (jsonApi == null) return null;
        Session session = new Session(Long.parseLong(jsonApi.getId()));
        session.componentId = jsonApi.getComponentId();
        session.name = jsonApi.getName();
        session.overview = jsonApi.getOverview();
        session.startTime = jsonApi.getStartTime();
        session.endTime = jsonApi.getEndTime();
        session.orderValue = jsonApi.getOrderValue();
        session.attendeeCount = jsonApi.getAttendeeCount();
        session.averageRating = jsonApi.getAverageRating();
        session.ratingCount = jsonApi.getRatingCount();
        session.isStreamEnabled = jsonApi.isStreamEnabled();
        session.isChatEnabled = jsonApi.isChatEnabled();
        session.isQaEnabled = jsonApi.isQaEnabled();
        session.isPollingEnabled = jsonApi.isPollingEnabled();
        session.itemIds = new RealmList<>(jsonApi.getItemIds());
        session.propertyGroups = toRealmList(jsonApi.getPropertyGroups());
        session.tracks = toRealmList(jsonApi.getTracks());
        session.videoRooms = toRealmList(jsonApi.getVideoRooms());
        session.region = jsonApi.getRegion();
        StreamDataJsonApi streamData = jsonApi.getStreamData();
        // Stream data is built only when the JSON has it, and it takes this session's id, which is
        // why the id is parsed first.
        session.streamData = streamData != null ? streamData.toStreamData(session.id) : null;
        return session;
    }

    /**
     * Null entries are skipped, so the result may be shorter than the input; a null list gives an
     * empty one.
     */
    public static List<Session> fromJsonApi(List<SessionJsonApi> jsonApis) {
        List<Session> sessions = new ArrayList<>();
        if (jsonApis != null) {
            for (SessionJsonApi jsonApi : jsonApis) {
                Session session = fromJsonApi(jsonApi);
                if (session != null) sessions.add(session);
            }
        }
        return sessions;
    }

    /**
     * Shared by PropertyGroup and Region. Wraps any list in a new unmanaged RealmList and turns
     * null into an empty list: null gives [] and [a, b] gives [a, b].
     */
    static <T> RealmList<T> toRealmList(List<T> list) {
        RealmList<T> realmList = new RealmList<>();
        if (list != null) realmList.addAll(list);
        return realmList;
    }

    /**
     * Looks the component up by componentId through Component.getComponent on every call.
     */
    public Component getComponent() {
        return Component.getComponent(componentId);
    }

    /**
     * Queries the given Realm by the id field and returns the first match, or null when that
     * component is not stored.
     */
    public Component getComponent(Realm realm) {
        return realm.where(Component.class).equalTo("id", componentId).findFirst();
    }

    /**
     * Resolves the event through the component, returning null when the component cannot be found.
     */
    public Event getEvent() {
        Component component = getComponent();
        return component != null ? component.getEvent() : null;
    }

    @Override
    public String getInteractorTitle() {
        return name;
    }

    @Override
    public long getInteractorId() {
        return id;
    }

    @Override
    public long getInteractorComponentId() {
        return componentId;
    }

    /**
     * Chat counts as active only while the stream is also enabled: isStreamEnabled false with
     * isChatEnabled true gives false.
     */
    @Override
    public boolean isChatActive() {
        return isStreamEnabled && isChatEnabled;
    }

    /**
     * Same rule as chat: Q&A needs both the stream flag and its own flag.
     */
    @Override
    public boolean isQandAActive() {
        return isStreamEnabled && isQaEnabled;
    }

    /**
     * Polls also need the stream flag; without it this returns false whatever isPollingEnabled
     * holds.
     */
    @Override
    public boolean isPollActive() {
        return isStreamEnabled && isPollingEnabled;
    }

    @Override
    public int getSearchItemType() {
        // Fixed type code that global search uses for sessions.
        return 1;
    }

    @Override
    public int getWhatsUpType() {
        // Fixed type code for the what's-up feed.
        return 1;
    }

    public long getId() {
        return id;
    }

    /**
     * id is the Realm primary key, so set it before the object is first stored.
     */
    public void setId(long id) {
        this.id = id;
    }

    public long getComponentId() {
        return componentId;
    }

    public void setComponentId(long componentId) {
        this.componentId = componentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getOrderValue() {
        return orderValue;
    }

    public void setOrderValue(int orderValue) {
        this.orderValue = orderValue;
    }

    public long getAttendeeCount() {
        return attendeeCount;
    }

    public void setAttendeeCount(long attendeeCount) {
        this.attendeeCount = attendeeCount;
    }

    public float getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(float averageRating) {
        this.averageRating = averageRating;
    }

    public long getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(long ratingCount) {
        this.ratingCount = ratingCount;
    }

    public boolean isStreamEnabled() {
        return isStreamEnabled;
    }

    public void setStreamEnabled(boolean StreamEnabled) {
        this.isStreamEnabled = StreamEnabled;
    }

    public boolean isMeeting() {
        return isMeeting;
    }

    public RealmList<Long> getItemIds() {
        return itemIds;
    }

    public RealmList<PropertyGroup> getPropertyGroups() {
        return propertyGroups;
    }

    /**
     * Stores the list reference as given; unlike fromJsonApi, it does not substitute an empty list
     * for null.
     */
    public void setPropertyGroups(RealmList<PropertyGroup> propertyGroups) {
        this.propertyGroups = propertyGroups;
    }

    public RealmList<Track> getTracks() {
        return tracks;
    }

    public void setTracks(RealmList<Track> tracks) {
        this.tracks = tracks;
    }

    public RealmList<VideoRoom> getVideoRooms() {
        return videoRooms;
    }

    public Region getRegion() {
        return region;
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public StreamData getStreamData() {
        return streamData;
    }

    public void setStreamData(StreamData streamData) {
        this.streamData = streamData;
    }

    public SessionExchange getSessionExchange() {
        return sessionExchange;
    }

    public void setSessionExchange(SessionExchange sessionExchange) {
        this.sessionExchange = sessionExchange;
    }

    public int getListItemType() {
        return listItemType;
    }

    public void setListItemType(int listItemType) {
        this.listItemType = listItemType;
    }

    public void setJoining(boolean Joining) {
        this.isJoining = Joining;
    }

    public boolean isUpdated() {
        return isUpdated;
    }

    public void setUpdated(boolean Updated) {
        this.isUpdated = Updated;
    }
}
