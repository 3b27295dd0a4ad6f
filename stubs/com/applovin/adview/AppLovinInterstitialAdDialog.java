/* Stand-in for the AppLovin SDK (an ad service, not served by the registries): shows no real ad, fetches nothing. */
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

/** Shows nothing: a blank ad has no content. */
public class AppLovinInterstitialAdDialog {
    AppLovinAdVideoPlaybackListener videoPlaybackListener;

    public void showAndRender(AppLovinAd ad) {
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
        videoPlaybackListener = listener;
    }
}
