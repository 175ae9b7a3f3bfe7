// Stand-in for Firebase's DataSnapshot under the obfuscated name the code writes (com.google.firebase.database.b):
// a(Class) is getValue.
package com.google.firebase.database;

public class b {
    private final Object value;

    b(Object value) {
        this.value = value;
    }

    public <T> T a(Class<T> type) {
        return type.cast(value);
    }
}
