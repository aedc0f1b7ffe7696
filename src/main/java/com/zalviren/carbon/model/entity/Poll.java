package com.zalviren.carbon.model.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Poll extends RealmObject {

    @PrimaryKey
    private long id;

    public Poll() {
    }

    public Poll(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
