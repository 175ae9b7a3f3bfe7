// Stand-in for Firebase's ValueEventListener under the obfuscated name the code writes
// (com.google.firebase.database.n).
package com.google.firebase.database;

public interface n {
    void onDataChange(b snapshot);

    void onCancelled(c error);
}
