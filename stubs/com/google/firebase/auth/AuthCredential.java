package com.google.firebase.auth;

// Stand-in for Firebase Auth's AuthCredential: a provider id and the provider's token.
public class AuthCredential {

    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
