// Stand-in for com.unity3d.ads.UnityAds (Unity Ads): once initialized an ad is ready; showing it plays it to the
// end (the listener hears start and a COMPLETED finish on the main thread) and the next one is ready.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
    public enum FinishState { SKIPPED, COMPLETED }

    // no error happens here
    public enum UnityAdsError { }

    private static IUnityAdsListener listener = null;

    private UnityAds() {
    }

    /**
     * gameId ignored; onUnityAdsReady never fires, though Unity Ads sends it.
     */
    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
    }

    public static boolean isReady() {
        return listener != null;
    }

    /**
     * Nothing is displayed, unlike Unity Ads.
     */
    public static void show(Activity activity, final String placementId) {
        final IUnityAdsListener shown = listener;
        if (shown == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            shown.onUnityAdsStart(placementId);
            shown.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        });
    }
}
