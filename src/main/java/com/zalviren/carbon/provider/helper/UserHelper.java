/*
 * Reads users from the default Realm as detached copies and fills gaps in incoming users from the
 * stored ones. Only fields that are null on the incoming user are filled, so values the payload
 * carries win over stored values.
 */
package com.zalviren.carbon.provider.helper;

import androidx.annotation.Nullable;

import com.zalviren.carbon.model.entity.User;
import com.zalviren.carbon.provider.manager.realm.RealmInteractorImpl;

import io.realm.Realm;

import java.util.List;

public class UserHelper {

    @Nullable
    public static User getUser(Realm realm, long userId) {
        return RealmInteractorImpl.getAndCopyFromRealmById(realm, User.class, userId);
    }

    @Nullable
    public static User getUser(long userId) {
        // Opens and closes its own Realm; the returned copy stays usable after the close.
        try (Realm realm = Realm.getDefaultInstance()) {
            return getUser(realm, userId);
        }
    }

    /**
     * A user from a list payload carries no e-mail, place id, token or connection: the
     * stored user's are kept.
     */
    public static void updateMiniUserFromLocal(User user) {
        // Each call opens a Realm, so the list form below opens one per user. When no user is
        // stored, the incoming one is left unchanged.
        User local = getUser(user.getId());
        if (local == null) return;
        if (user.getEmail() == null) user.setEmail(local.getEmail());
        if (user.getPlaceId() == null) user.setPlaceId(local.getPlaceId());
        if (user.getToken() == null) user.setToken(local.getToken());
        if (user.getConnection() == null) user.setConnection(local.getConnection());
    }

    public static void updateMiniUserListFromLocal(List<User> users) {
        for (User user : users) {
            updateMiniUserFromLocal(user);
        }
    }

    public static void updateConnectionDetailFromLocal(List<User> users) {
        // One Realm serves the whole list, and only the connection is filled.
        try (Realm realm = Realm.getDefaultInstance()) {
            for (User user : users) {
                User local = getUser(realm, user.getId());
                if (local != null && user.getConnection() == null) user.setConnection(local.getConnection());
            }
        }
    }
}
