// Stand-in for AppLovin's AppLovinAdDisplayListener under the obfuscated name the code writes
// (com.applovin.b.c): a_ is adDisplayed, b adHidden.
package com.applovin.b;

public interface c {
    void a_(a ad);

    void b(a ad);
}
