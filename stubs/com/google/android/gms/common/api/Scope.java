// Stand-in for com.google.android.gms.common.api.Scope (Play services): an OAuth scope asked for at sign-in (the
// local sign-in grants every scope, so it is not kept).
package com.google.android.gms.common.api;

public final class Scope {
    public Scope(String uri) {
    }
}
