// Stand-in for AppLovin's AppLovinAdLoadListener under the obfuscated name the code writes (com.applovin.b.d).
// The code only passes null, so none of its methods is called.
package com.applovin.b;

public interface d {
}
