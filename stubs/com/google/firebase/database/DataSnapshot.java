// Stand-in for Firebase's com.google.firebase.database.DataSnapshot.
package com.google.firebase.database;

/**
 * Casts only; Firebase converts numbers.
 */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> type) {
        return type.cast(value);
    }
}
