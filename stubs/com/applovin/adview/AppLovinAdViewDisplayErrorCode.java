/* Stand-in for the AppLovin SDK (an ad service, not served by the registries): shows no real ad, fetches nothing. */
package com.applovin.adview;

public enum AppLovinAdViewDisplayErrorCode {
    UNSPECIFIED
}
