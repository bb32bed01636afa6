/*
 * Stand-in for Firebase Authentication, a sign-in service that is not rebuilt here. It has only the
 * calls the app makes; nobody is signed in until a test's own call to signIn signs an account in,
 * and signOut signs it out again.
 */
package com.google.firebase.auth;

public final class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** For tests only: signs in the account with this name, e-mail and phone number. */
    public static FirebaseUser signIn(String displayName, String email, String phoneNumber) {
        FirebaseUser user = new FirebaseUser() {
            @Override
            public String getDisplayName() {
                return displayName;
            }

            @Override
            public String getEmail() {
                return email;
            }

            @Override
            public String getPhoneNumber() {
                return phoneNumber;
            }
        };
        INSTANCE.currentUser = user;
        return user;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
