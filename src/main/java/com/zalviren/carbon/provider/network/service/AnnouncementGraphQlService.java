/*
 * Declares a GraphQL fetch of an event's announcements, emitting the query's Node list once.
 */
package com.zalviren.carbon.provider.network.service;

import com.zalviren.carbon.AnnouncementListQuery;

import io.reactivex.Single;

import java.util.List;

public interface AnnouncementGraphQlService {

    Single<List<AnnouncementListQuery.Node>> getAnnouncementList(int eventId);
}
