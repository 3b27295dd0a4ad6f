/*
 * Queues downloads into Downloads/FOLDER through DownloadManager and opens an account's page. The
 * constructor stores its context in a static field, which newInstagramProfileIntent and
 * appInstalledOrNot use. A Methods instance must therefore be created before either is called, and
 * all instances share the most recently passed context. TempDownloadData uses its own context
 * argument instead.
 */
package com.pelmenex.storysaver.Classes;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

/**
 * Downloads into the app's folder and opens accounts in the Instagram app.
 */
public class Methods {
    /** The app's folder under the public Downloads directory. */
    public static final String FOLDER = "StorySaver";
    private static Context context;

    public Methods(Context context) {
        Methods.context = context;
    }

    /**
     * Queues the download of uri as FOLDER/userName_type_time.ext, ext being the uri's own, and
     * returns its id.
     */
    public long TempDownloadData(Uri uri, Context context, String type, String userName) {
        String segment = uri.getLastPathSegment();
        // Keeps the extension with its dot: a last segment "abc.jpg" gives ".jpg", and a segment
        // with no dot gives "".
        String extension = segment != null && segment.contains(".") ? segment.substring(segment.lastIndexOf('.')) : "";
        // For example userName "u", type "story" and a clock reading of 123 ms give
        // "u_story_123.jpg".
        String name = userName + "_" + type + "_" + System.currentTimeMillis() + extension;
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(name);
        // Shows the system notification while downloading and keeps it after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, FOLDER + "/" + name);
        // The returned id is what DownloadReceiver compares against the ids in Utils, so it has to
        // be stored there for the completion to be handled.
        return ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
    }

    /** Opens the account's profile in the Instagram app when installed, else in the browser. */
    public void newInstagramProfileIntent(String userName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/" + userName));
        // The package is set only when it is installed; otherwise the browser handles the link and
        // no activity-not-found error occurs.
        if (appInstalledOrNot("com.instagram.android")) {
            intent.setPackage("com.instagram.android");
        }
        context.startActivity(intent);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is the "not installed" answer.
     */
    public static boolean appInstalledOrNot(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
