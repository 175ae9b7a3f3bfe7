// Stand-in for AppLovin's AppLovinIncentivizedInterstitial under the obfuscated name the code writes
// (com.applovin.adview.d): a(Context) is create, a(d) preload, a() isAdReadyToDisplay, a(Context, e, listener, c)
// show. A preload loads an ad; showing it displays it, verifies the reward and hides it (the listeners hear each
// on the main thread).
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.b.a;
import com.applovin.b.c;
import com.applovin.b.e;

import java.util.HashMap;

public class d {
    // AppLovinAdVideoPlaybackListener (the code only passes null)
    public interface PlaybackListener {
    }

    private a loadedAd = null;

    private d() {
    }

    public static d a(Context context) {
        return new d();
    }

    public void a(com.applovin.b.d loadListener) {
        new Handler(Looper.getMainLooper()).post(() -> loadedAd = new a());
    }

    public boolean a() {
        return loadedAd != null;
    }

    public void a(Context context, final e rewardListener, PlaybackListener playbackListener, final c displayListener) {
        final a ad = loadedAd;
        if (ad == null) return;
        loadedAd = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (displayListener != null) displayListener.a_(ad);
            if (rewardListener != null) rewardListener.a(ad, new HashMap<String, String>());
            if (displayListener != null) displayListener.b(ad);
        });
    }
}
