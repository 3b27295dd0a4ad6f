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
        /** Answers every load at once, on the main thread, with a blank ad. */
        public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
            AppLovinSdkUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.adReceived(new AppLovinAd());
                }
            });
        }
    }
}
