/* Stand-in for the AppLovin SDK (an ad service, not served by the registries): shows no real ad, fetches nothing. */
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

/** Shows nothing: a blank ad has no content. */
public class AppLovinInterstitialAdDialog {
    public void showAndRender(AppLovinAd ad) {
    }

    /** A blank ad plays no video, so the listener is never called. */
    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
    }
}
