/*
 * Supplies the single sign-on user asynchronously as a Single.
 */
package com.zalviren.carbon.provider.manager.sso;

import com.zalviren.carbon.model.entity.SSOUser;

import io.reactivex.Single;

public interface SingleSignOnInteractor {

    Single<SSOUser> getSsoUser();
}
