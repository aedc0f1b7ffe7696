// Stand-in for the single sign-on provider's login: the signed-in identity is the device's account
// of type "sso" (AccountManager), and its ID token is the Firebase stand-in's form ("fbstub." + claims).
package com.zalviren.carbon.provider.manager.sso;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.zalviren.carbon.core.CarbonApp;
import com.zalviren.carbon.model.entity.SSOUser;

import java.nio.charset.StandardCharsets;

import io.reactivex.Single;

public class SingleSignOnInteractorImpl implements SingleSignOnInteractor {

    static final String ACCOUNT_TYPE = "sso";

    @Override
    public Single<SSOUser> getSsoUser() {
        return Single.fromCallable(() -> {
            Account[] accounts = AccountManager.get(CarbonApp.getInstance()).getAccountsByType(ACCOUNT_TYPE);
            if (accounts.length == 0) throw new IllegalStateException("No single sign-on account");
            String email = accounts[0].name;
            JsonObject claims = new JsonObject();
            claims.addProperty("uid", "sso:" + email);
            claims.addProperty("email", email);
            claims.addProperty("name", email);
            String token = "fbstub." + Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return new SSOUser("sso:" + email, email, token, email, null);
        });
    }
}
