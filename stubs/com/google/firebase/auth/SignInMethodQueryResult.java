package com.google.firebase.auth;

import java.util.List;

// Stand-in for Firebase Auth's SignInMethodQueryResult: the providers an e-mail signs in with.
public interface SignInMethodQueryResult {

    List<String> getSignInMethods();
}
