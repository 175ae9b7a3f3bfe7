// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads): a full-screen ad that loads when asked
// and, shown once loaded, opens and closes (the listener hears each on the main thread). No ad is fetched, so the
// unit id is not kept.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private AdListener adListener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        // Loading never fails here, unlike the SDK, which may report onAdFailedToLoad.
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) {
                adListener.onAdOpened();
                // This closes as soon as it opens, whereas the SDK waits for the user to dismiss
                // the ad.
                adListener.onAdClosed();
            }
        });
    }
}
