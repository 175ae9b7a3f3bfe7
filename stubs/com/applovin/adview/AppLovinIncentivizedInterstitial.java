// Stand-in for AppLovin's com.applovin.adview.AppLovinIncentivizedInterstitial: a preload loads an ad; showing it
// displays it, verifies the reward and hides it (the listeners hear each on the main thread).
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.HashMap;

public class AppLovinIncentivizedInterstitial {
    private AppLovinAd loadedAd = null;

    private AppLovinIncentivizedInterstitial() {
    }

    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(AppLovinAdLoadListener loadListener) {
        // The load listener is ignored and never called, unlike the AppLovin SDK, which reports
        // adReceived or failedToReceiveAd to it.
        new Handler(Looper.getMainLooper()).post(() -> loadedAd = new AppLovinAd());
    }

    public boolean isAdReadyToDisplay() {
        return loadedAd != null;
    }

    public void show(Context context, final AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener) {
        final AppLovinAd ad = loadedAd;
        if (ad == null) return;
        loadedAd = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (displayListener != null) displayListener.adDisplayed(ad);
            // The response map is empty here, whereas the AppLovin SDK's map carries the reward's
            // currency and amount.
            if (rewardListener != null) rewardListener.userRewardVerified(ad, new HashMap<String, String>());
            if (displayListener != null) displayListener.adHidden(ad);
        });
    }
}
