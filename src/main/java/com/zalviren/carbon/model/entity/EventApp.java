/*
 * Realm entity that holds only a primary-key id; Event refers to it through eventApp.
 */
package com.zalviren.carbon.model.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class EventApp extends RealmObject {

    @PrimaryKey
    private long id;
}
