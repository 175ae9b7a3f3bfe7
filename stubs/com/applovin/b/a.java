// Stand-in for AppLovin's AppLovinAd under the obfuscated name the code writes (com.applovin.b.a): a loaded ad.
package com.applovin.b;

public class a {
}
