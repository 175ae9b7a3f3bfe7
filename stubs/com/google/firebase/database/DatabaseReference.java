// Stand-in for Firebase's com.google.firebase.database.DatabaseReference. The only location read is
// ".info/serverTimeOffset", the server clock's offset from this device's clock in ms; the stand-in's server is this
// device, so the offset is 0. The value is delivered on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    /**
     * Delivers one value once; Firebase keeps listening and redelivers on each change.
     */
    public void addValueEventListener(final ValueEventListener listener) {
        final Object value = path.equals(".info/serverTimeOffset") ? (Object) 0.0 : null;
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(value)));
    }
}
