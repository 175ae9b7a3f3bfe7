// Stand-in for the Play Billing Library's Purchase under the obfuscated name the code writes
// (com.android.billingclient.api.h): a() is the product id, b() the purchase token.
package com.android.billingclient.api;

public class h {
    private final String productId;
    private final String purchaseToken;

    h(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public String a() {
        return productId;
    }

    public String b() {
        return purchaseToken;
    }
}
