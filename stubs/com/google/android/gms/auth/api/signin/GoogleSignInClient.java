// Stand-in for Google Sign-In (play-services-auth): the client. The sign-in intent carries the
// device's first Google account; the caller starts it for a result and gets it back as the data.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_ACCOUNT = "signInAccount";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        AccountManager manager = AccountManager.get(context);
        Account[] accounts = manager.getAccountsByType(GoogleSignInAccount.ACCOUNT_TYPE);
        if (accounts.length > 0) {
            intent.putExtra(EXTRA_ACCOUNT, GoogleSignInAccount.fromDevice(manager, accounts[0], options));
        }
        return intent;
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        return Tasks.forResult(null);
    }
}
