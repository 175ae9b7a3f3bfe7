// Stand-in for AppLovin's com.applovin.sdk.AppLovinAdLoadListener. The code only passes null, so none of its
// methods is called.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
}
