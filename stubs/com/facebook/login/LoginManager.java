// Stand-in for the Facebook SDK: login. The login intent carries the device's Facebook account
// (AccountManager type "com.facebook.auth.login"; name = e-mail, user data id, first_name,
// last_name, picture); the caller starts it for a result and gets it back as the data.
package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.UUID;

public class LoginManager {

    private static final String ACCOUNT_TYPE = "com.facebook.auth.login";
    private static final String EXTRA_ACCOUNT = "account";
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                (resultCode, data) -> onActivityResult(resultCode, data, callback));
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        Bundle account = data == null ? null : data.getBundleExtra(EXTRA_ACCOUNT);
        if (account == null) {
            callback.onError(new FacebookException("No Facebook account on this device"));
            return true;
        }
        ArrayList<String> permissions = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
        AccessToken accessToken = AccessToken.forProfile(account, permissions);
        AccessToken.setCurrentAccessToken(accessToken);
        // Every requested permission counts as granted here; the Facebook SDK's LoginResult keeps
        // granted and denied permissions apart.
        callback.onSuccess(new LoginResult(accessToken, new LinkedHashSet<>(permissions)));
        return true;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN")
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        AccountManager manager = AccountManager.get(activity);
        Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length > 0) {
            Account account = accounts[0];
            String id = manager.getUserData(account, "id");
            if (id == null) {
                id = String.valueOf(UUID.nameUUIDFromBytes((ACCOUNT_TYPE + ":" + account.name)
                        .getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
            }
            Bundle profile = new Bundle();
            profile.putString("id", id);
            profile.putString("email", account.name);
            for (String key : new String[]{"first_name", "last_name", "picture"}) {
                profile.putString(key, manager.getUserData(account, key));
            }
            intent.putExtra(EXTRA_ACCOUNT, profile);
        }
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    /**
     * Only clears the current token; the Facebook SDK's logOut also clears the current Profile and
     * the stored login state.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
