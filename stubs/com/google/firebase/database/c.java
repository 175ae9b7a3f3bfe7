// Stand-in for Firebase's DatabaseError under the obfuscated name the code writes (com.google.firebase.database.c).
package com.google.firebase.database;

public class c {
}
