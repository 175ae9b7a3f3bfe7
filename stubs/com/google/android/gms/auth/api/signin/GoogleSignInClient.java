// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (Play services sign-in): silent sign-in
// signs in the local player; each sign-in gives a new account object, as the real client does.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public Task<GoogleSignInAccount> silentSignIn() {
        return Task.forResult(new GoogleSignInAccount(GoogleSignIn.LOCAL_PLAYER_ID, GoogleSignIn.LOCAL_PLAYER_NAME));
    }

    public Task<Void> signOut() {
        // Nothing is signed out: silentSignIn still succeeds afterwards, unlike the library's
        // client.
        return Task.forResult(null);
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.SIGN_IN_ACTION);
    }
}
