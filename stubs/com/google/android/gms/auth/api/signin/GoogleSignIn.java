// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (Play services sign-in): this device has one
// local player, whom every sign-in signs in.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    static final String LOCAL_PLAYER_ID = "local_player";
    static final String LOCAL_PLAYER_NAME = "Player";
    static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    // the sign-in screen's answer: its result intent signs the local player in, no intent (cancelled) fails
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) return Task.forException(new ApiException(12501));
        // Any non-null intent signs in here, even one carrying a failure; the library reads the
        // outcome from the intent's extras.
        return Task.forResult(new GoogleSignInAccount(LOCAL_PLAYER_ID, LOCAL_PLAYER_NAME));
    }
}
