/*
 * Event with no fields; its type alone is the signal.
 */
package com.zalviren.carbon.model.event;

public class BadgeUpdateProgressEvent {
}
