/* Stand-in for FirebaseUI Auth's sign-in result (see AuthUI): no sign-in ever returns one. */
package com.firebase.ui.auth;

import android.content.Intent;

public final class IdpResponse {

    private final FirebaseUiException error;

    private IdpResponse(FirebaseUiException error) {
        this.error = error;
    }

    public static IdpResponse fromResultIntent(Intent resultIntent) {
        return null;
    }

    public FirebaseUiException getError() {
        return error;
    }
}
