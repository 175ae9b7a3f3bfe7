// Stand-in for AppLovin's AppLovinSdk under the obfuscated name the code writes (com.applovin.b.n): b(Context) is
// initializeSdk. The stand-in's ads need no set-up.
package com.applovin.b;

import android.content.Context;

public class n {
    public static void b(Context context) {
    }
}
