/*
 * Holds one feed URL string behind a plain getter and setter.
 */
package com.pelmenex.storysaver.DataModel;

public class FeedDetails {
    String feedUrl;

    public String getFeedUrl() {
        return feedUrl;
    }

    public void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }
}
