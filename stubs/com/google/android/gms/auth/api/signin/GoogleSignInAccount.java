// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (Play services sign-in): a signed-in
// player. The stand-in's account carries the Games player id and name; a test makes another player's account
// (another device) with its own id.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String displayName;

    public GoogleSignInAccount(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
