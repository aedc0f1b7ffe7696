/*
 * Contract for LinkedIn sign-in: login yields a LinkedInUser, with calls for the current token,
 * profile and photo and a Completable logout.
 */
package com.zalviren.carbon.provider.manager.linkedin;

import com.zalviren.carbon.model.entity.LinkedInUser;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface LinkedInAuthInteractor {

    Completable logout();

    Single<LinkedInUser> login();

    String getCurrentAccessToken();

    Single<LinkedInUser> getCurrentProfile();

    Single<String> retrievePhoto();
}
