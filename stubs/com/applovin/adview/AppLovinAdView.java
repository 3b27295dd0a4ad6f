/* Stand-in for the AppLovin SDK (an ad service, not served by the registries): shows no real ad, fetches nothing. */
package com.applovin.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

/** A blank banner that a layout can hold. */
public class AppLovinAdView extends View {
    AppLovinAdLoadListener loadListener;
    AppLovinAdDisplayListener displayListener;

    public AppLovinAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    /** A blank ad is never clicked nor opened full screen, so these listeners are never called. */
    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    public void setAdViewEventListener(AppLovinAdViewEventListener listener) {
    }

    /** Loads a blank ad, then reports it displayed. */
    public void loadNextAd() {
        AppLovinSdk.getInstance(getContext()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                loadListener.adReceived(ad);
                displayListener.adDisplayed(ad);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                loadListener.failedToReceiveAd(errorCode);
            }
        });
    }
}
