/*
 * Stores attendance and reminder time for one session in Realm, either converted from JSON:API
 * entries or mapped by Gson field names.
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.entity.jsonapi.SessionExchangeJsonApi;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class SessionExchange extends RealmObject {

    @PrimaryKey
    private long id;

    @SerializedName("session_id")
    private long sessionId;

    @SerializedName("is_attending")
    private boolean isAttending;

    @SerializedName("reminder_time")
    private int reminderTime;

    /**
     * Returns an empty list for null input and otherwise one exchange per entry, in input order.
     * Each id is parsed from text, so a non-numeric id throws NumberFormatException. reminderTime
     * is copied unchanged, with no unit conversion.
     */
    public static List<SessionExchange> fromJsonApi(List<SessionExchangeJsonApi> jsonApis) {
        List<SessionExchange> list = new ArrayList<>();
        if (jsonApis != null) {
            for (SessionExchangeJsonApi jsonApi : jsonApis) {
                SessionExchange exchange = new SessionExchange();
                exchange.id = Long.parseLong(jsonApi.getId());
                exchange.sessionId = jsonApi.getSessionId();
                exchange.isAttending = jsonApi.isAttending();
                exchange.reminderTime = jsonApi.getReminderTime();
                list.add(exchange);
            }
        }
        return list;
    }

    public long getSessionId() {
        return sessionId;
    }

    public boolean isAttending() {
        return isAttending;
    }

    public int getReminderTime() {
        return reminderTime;
    }
}
