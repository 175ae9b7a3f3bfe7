// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads): gives the rewarded video ad, which loads
// when asked and, shown once loaded, plays and rewards (the listener hears each step on the main thread).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new VideoAd();
    }

    private static final class VideoAd implements RewardedVideoAd {
        private RewardedVideoAdListener listener;
        private boolean loaded = false;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isLoaded() {
            return loaded;
        }

        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            // Loading never fails and the unit id is ignored, unlike the SDK, which may report
            // onRewardedVideoAdFailedToLoad.
            new Handler(Looper.getMainLooper()).post(() -> {
                loaded = true;
                if (listener != null) listener.onRewardedVideoAdLoaded();
            });
        }

        // the ad unit's reward: one "reward"
        @Override
        public void show() {
            if (!loaded) return;
            loaded = false;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener == null) return;
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewarded(new RewardItem() {
                    @Override
                    public String getType() {
                        return "reward";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }
                });
                // This closes right after the reward, whereas the SDK waits for the video to play
                // and the user to close it.
                listener.onRewardedVideoAdClosed();
            });
        }

        @Override
        public void pause(Context context) {
        }

        @Override
        public void resume(Context context) {
        }

        @Override
        public void destroy(Context context) {
            listener = null;
            loaded = false;
        }
    }
}
