// Stand-in for AppLovin's com.applovin.sdk.AppLovinSdk. The stand-in's ads need no set-up.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public static void initializeSdk(Context context) {
    }
}
