/*
 * Realm entity for an item of a component, built by Gson or by fromJsonApi and exposed through the
 * search, what's-up and internal-link interfaces. fromJsonApi copies the scalar fields and
 * converts nested tracks and video rooms through their own fromJsonApi, wrapping them with
 * Session.toRealmList. The list form skips null results and returns an empty list for null input.
 * The owning component is looked up on demand from componentId, either through
 * Component.getComponent or by a query on a Realm the caller passes in.
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.base.GlobalSearchItem;
import com.zalviren.carbon.model.base.WhatsUpItem;
import com.zalviren.carbon.model.entity.jsonapi.ItemJsonApi;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class Item extends RealmObject implements GlobalSearchItem, WhatsUpItem, InternalLinkItem {

    @PrimaryKey
    private long id;

    @SerializedName("component_id")
    private long componentId;

    private String name;

    /**
     * The JSON key description is stored in info, while overview has no SerializedName and
     * fromJsonApi never sets it.
     */
    @SerializedName("description")
    private String info;

    private String overview;

    @SerializedName("picture_url")
    private String pictureUrl;

    @SerializedName("order_value")
    private int orderValue;

    private String url;

    @SerializedName("target_type")
    private String targetType;

    @SerializedName("target_id")
    private long targetId;

    @Ignore
    private ItemExchange itemExchange;

    private RealmList<Track> tracks;

    private RealmList<VideoRoom> videoRooms;

    @SerializedName("is_chat_enabled")
    private boolean isChatEnabled;

    public Item() {
    }

    public Item(long id) {
        this.id = id;
    }

    /**
     * Null input gives null. The id string is parsed with Long.parseLong, so "7" becomes 7L and
     * non-numeric text throws NumberFormatException.
     */
    public static Item fromJsonApi(ItemJsonApi jsonApi) {
        if (jsonApi == null) return null;
        Item item = new Item(Long.parseLong(jsonApi.getId()));
        item.componentId = jsonApi.getComponentId();
        item.isChatEnabled = jsonApi.isChatEnabled();
        item.name = jsonApi.getName();
        item.info = jsonApi.getInfo();
        item.pictureUrl = jsonApi.getPictureUrl();
        item.orderValue = jsonApi.getOrderValue();
        item.url = jsonApi.getUrl();
        item.targetType = jsonApi.getTargetType();
        item.targetId = jsonApi.getTargetId();
        item.tracks = Session.toRealmList(Track.fromJsonApi(jsonApi.getTrackJsonApis()));
        item.videoRooms = Session.toRealmList(VideoRoom.fromJsonApi(jsonApi.getVideoRoomJsonApis()));
        return item;
    }

    public static List<Item> fromJsonApi(List<ItemJsonApi> jsonApis) {
        List<Item> list = new ArrayList<>();
        if (jsonApis != null) {
            for (ItemJsonApi jsonApi : jsonApis) {
                Item item = fromJsonApi(jsonApi);
                if (item != null) list.add(item);
            }
        }
        return list;
    }

    @Override
    public long getTargetId() {
        return targetId;
    }

    @Override
    public String getTargetType() {
        return targetType;
    }

    /**
     * Items report no web platform, so this is always null.
     */
    @Override
    public String getWebPlatform() {
        return null;
    }

    public Component getComponent() {
        return Component.getComponent(componentId);
    }

    public boolean isChatActive() {
        return isChatEnabled;
    }

    /**
     * Queries the given Realm for the Component whose id equals componentId and returns the first
     * match, or null if there is none.
     */
    public Component getComponent(Realm realm) {
        return realm.where(Component.class).equalTo("id", componentId).findFirst();
    }

    /**
     * 4 is the type code Item uses in both search results and the what's-up list.
     */
    @Override
    public int getSearchItemType() {
        return 4;
    }

    @Override
    public int getWhatsUpType() {
        return 4;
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

    public String getInfo() {
        return info;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getUrl() {
        return url;
    }

    public ItemExchange getItemExchange() {
        return itemExchange;
    }

    public void setItemExchange(ItemExchange itemExchange) {
        this.itemExchange = itemExchange;
    }

    public RealmList<Track> getTracks() {
        return tracks;
    }

    public RealmList<VideoRoom> getVideoRooms() {
        return videoRooms;
    }
}
