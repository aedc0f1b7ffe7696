/*
 * Stores one named value inside a property group in Realm, with an id and an order value, and
 * converts a list of JSON:API entries into these objects.
 */
package com.zalviren.carbon.model.entity;

import com.zalviren.carbon.model.entity.jsonapi.PropertyJsonApi;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

public class Property extends RealmObject {

    @PrimaryKey
    private long id;

    private String name;

    private String value;

    private int orderValue;

    /**
     * Returns an empty list for null input and keeps the input order. orderValue is only copied,
     * not used for sorting here. Each id is parsed from text, so a non-numeric id throws.
     */
    public static List<Property> fromJsonApi(List<PropertyJsonApi> jsonApis) {
        List<Property> list = new ArrayList<>();
        if (jsonApis != null) {
            for (PropertyJsonApi jsonApi : jsonApis) {
                Property property = new Property();
                property.id = Long.parseLong(jsonApi.getId());
                property.name = jsonApi.getName();
                property.value = jsonApi.getValue();
                property.orderValue = jsonApi.getOrderValue();
                list.add(property);
            }
        }
        return list;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOrderValue() {
        return orderValue;
    }
}
