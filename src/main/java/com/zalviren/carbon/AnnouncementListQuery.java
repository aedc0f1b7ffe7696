package com.zalviren.carbon;

/**
 * The GraphQL query of an event's announcements; each node is one announcement.
 */
public class AnnouncementListQuery {

    public static class Node {
    }
}
