/*
 * Static state shared between the screens and DownloadReceiver; it lives only as long as the
 * process.
 */
package com.pelmenex.storysaver.Classes;

import android.app.ProgressDialog;

/**
 * Values shared between the screens: the ids of the downloads in flight and the dialog that waits
 * for a share or repost download.
 */
public class Utils {
    /** Base of every request URL; the system property storysaver.api points it elsewhere. */
    public static final String API_URL = System.getProperty("storysaver.api", "https://i.instagram.com/api/v1/");
    /**
     * All four ids are 0 until a download stores its id here; DownloadReceiver compares each
     * finished download's id against them.
     */
    public static long profileDownloadID, storyDownloadID, storyShareID, storyRepostID;
    /**
     * DownloadReceiver closes this dialog when a share or repost download finishes.
     */
    public static ProgressDialog dialog;
}
