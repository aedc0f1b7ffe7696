package com.zalviren.carbon;

public class AnnouncementListQuery {

    public static class Node {
    }
}
