/* Stand-in for the AppLovin SDK (an ad service, not served by the registries): shows no real ad, fetches nothing. */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static final AppLovinSdk INSTANCE = new AppLovinSdk();

    public static AppLovinSdk getInstance(Context context) {
        return INSTANCE;
    }

    public AdService getAdService() {
        return new AdService();
    }

    public static class AdService {
        /** Set by a test's own call: the loads then fail as on a device that is offline. */
        public static boolean offline;

        /** Answers every load at once, on the main thread, with a blank ad, or fails it when offline. */
        public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
            AppLovinSdkUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (offline) {
                        listener.failedToReceiveAd(-1);
                    } else {
                        listener.adReceived(new AppLovinAd());
                    }
                }
            });
        }
    }
}
