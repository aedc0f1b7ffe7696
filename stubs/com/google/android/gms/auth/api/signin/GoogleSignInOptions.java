// Stand-in for Google Sign-In (play-services-auth): the sign-in options.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoogleSignInOptions {

    /**
     * Requests only the user ID; the real DEFAULT_SIGN_IN also requests the basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestId().build();

    final Set<Scope> scopes;
    final boolean idRequested;
    final boolean emailRequested;
    final boolean profileRequested;
    final String serverClientId;
    final boolean idTokenRequested;

    private GoogleSignInOptions(Builder builder) {
        scopes = new LinkedHashSet<>(builder.scopes);
        idRequested = builder.idRequested;
        emailRequested = builder.emailRequested;
        profileRequested = builder.profileRequested;
        serverClientId = builder.serverClientId;
        idTokenRequested = builder.idTokenRequested;
    }

    public static final class Builder {
        private final Set<Scope> scopes = new LinkedHashSet<>();
        private boolean idRequested;
        private boolean emailRequested;
        private boolean profileRequested;
        private String serverClientId;
        private boolean idTokenRequested;

        private Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            scopes.addAll(options.scopes);
            idRequested = options.idRequested;
            emailRequested = options.emailRequested;
            profileRequested = options.profileRequested;
            serverClientId = options.serverClientId;
            idTokenRequested = options.idTokenRequested;
        }

        private Builder requestId() {
            idRequested = true;
            return this;
        }

        /**
         * Accepts an empty id and a second, different one, both of which the real builder rejects.
         */
        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            idTokenRequested = true;
            return this;
        }

        /**
         * Only stores the id; the real builder also marks a server auth code as requested.
         */
        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestProfile() {
            profileRequested = true;
            return this;
        }

        public Builder requestEmail() {
            emailRequested = true;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            this.scopes.add(scope);
            for (Scope s : scopes) {
                this.scopes.add(s);
            }
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(this);
        }
    }
}
