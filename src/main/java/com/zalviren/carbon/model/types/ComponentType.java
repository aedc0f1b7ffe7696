/*
 * Component type id constant; AttendeeHelper matches it against a component's typeId.
 */
package com.zalviren.carbon.model.types;

public class ComponentType {

    public static final int ATTENDEES = 3;
}
