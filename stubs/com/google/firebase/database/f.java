// Stand-in for Firebase's FirebaseDatabase under the obfuscated name the code writes
// (com.google.firebase.database.f): a() is getInstance, a(String) getReference.
package com.google.firebase.database;

public class f {
    private static final f instance = new f();

    private f() {
    }

    public static f a() {
        return instance;
    }

    public DatabaseReference a(String path) {
        return new DatabaseReference(path);
    }
}
