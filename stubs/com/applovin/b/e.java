// Stand-in for AppLovin's AppLovinAdRewardListener under the obfuscated name the code writes (com.applovin.b.e):
// a(ad, Map) is userRewardVerified, b(ad, Map) userOverQuota, c(ad, Map) userRewardRejected, a(ad, int)
// validationRequestFailed, b_ userDeclinedToViewAd.
package com.applovin.b;

import java.util.Map;

public interface e {
    void a(a ad, Map<String, String> response);

    void b(a ad, Map<String, String> response);

    void c(a ad, Map<String, String> response);

    void a(a ad, int responseCode);

    void b_(a ad);
}
