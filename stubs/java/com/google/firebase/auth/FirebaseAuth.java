/*
 * Stand-in for Firebase Authentication, a sign-in service that is not rebuilt here. It has only the
 * calls the app makes; nobody is ever signed in.
 */
package com.google.firebase.auth;

public final class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return null;
    }

    public void signOut() {
    }
}
