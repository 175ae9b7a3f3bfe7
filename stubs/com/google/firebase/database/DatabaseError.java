// Stand-in for Firebase's com.google.firebase.database.DatabaseError.
package com.google.firebase.database;

public class DatabaseError {
}
