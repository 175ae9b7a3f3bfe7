// Stand-in for Firebase's FirebaseApp under the obfuscated name the code writes (com.google.firebase.a_2):
// a(Context) is initializeApp. The other Firebase stand-ins need no set-up.
package com.google.firebase;

import android.content.Context;

public class a_2 {
    public static void a(Context context) {
    }
}
