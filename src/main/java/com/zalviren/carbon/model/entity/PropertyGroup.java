/*
 * Stores a named group of properties in Realm and converts JSON:API groups, building each group's
 * property list through Property.fromJsonApi and Session.toRealmList.
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.entity.jsonapi.PropertyGroupJsonApi;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class PropertyGroup extends RealmObject {

    @PrimaryKey
    private long id;

    private String name;

    private RealmList<Property> properties;

    public static List<PropertyGroup> fromJsonApi(List<PropertyGroupJsonApi> jsonApis) {
        List<PropertyGroup> list = new ArrayList<>();
        if (jsonApis != null) {
            for (PropertyGroupJsonApi jsonApi : jsonApis) {
                PropertyGroup group = new PropertyGroup();
                group.id = Long.parseLong(jsonApi.getId());
                group.name = jsonApi.getName();
                // Property.fromJsonApi gives an empty list when properties are missing, and
                // toRealmList wraps that list, so properties is never null on a converted group.
                group.properties = Session.toRealmList(Property.fromJsonApi(jsonApi.getProperties()));
                list.add(group);
            }
        }
        return list;
    }

    public long getId() {
        return id;
    }

    public RealmList<Property> getProperties() {
        return properties;
    }
}
