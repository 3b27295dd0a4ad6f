/*
 * Tests the full-screen story viewer, opened at position 0 on three stories (picture, video,
 * picture), and its download, share and repost flows. These flows queue DownloadManager requests
 * and keep their ids in Utils. The helpers read a request's destination and fake its completion
 * broadcast. The screen answers that broadcast with a toast, a chooser, or a send to Instagram.
 * Each test gets a fresh screen from @Before, with the stored ids reset.
 */
package com.pelmenex.storysaver;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.pelmenex.storysaver.Activity.FullScreenStory;
import com.pelmenex.storysaver.Classes.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class FullScreenStoryTest extends AppTest {
    private FullScreenStory screen;

    @Before
    public void openAnnasStory() {
        // Setting the ids to -1 stops an earlier test's ids from matching this test's broadcasts,
        // and lets a test see that nothing was queued.
        Utils.storyDownloadID = Utils.profileDownloadID = Utils.storyShareID = Utils.storyRepostID = -1;
        Intent intent = new Intent(context(), FullScreenStory.class)
                .putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList(MEDIA + "a1.png", MEDIA + "a2.mp4", MEDIA + "b1.png")))
                .putExtra("position", 0)
                .putExtra("username", "anna");
        screen = Robolectric.buildActivity(FullScreenStory.class, intent).setup().get();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        // Idles the main looper so work the click posted has run before the screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean showsVideo() {
        // A video item shows the frame and hides the image view; a picture does the reverse.
        return screen.findViewById(R.id.frameLayout1).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.image_view).getVisibility() == View.GONE;
    }

    /** Completes the download as DownloadManager would and announces it. */
    static void complete(long id) {
        DownloadManager downloadManager = (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
        // getRequest gives null for an id never queued, as with 999 below; then only the broadcast
        // is sent.
        DownloadManager.Request request = shadowOf(downloadManager).getRequest(id);
        if (request != null) {
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        }
        // Limited to this package so the app's own receiver gets it; the idle then lets that
        // receiver run before the caller checks anything.
        context().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(context().getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String destination(long id) {
        DownloadManager downloadManager = (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
        return shadowOf(shadowOf(downloadManager).getRequest(id)).getDestination().toString();
    }

    @Test
    public void nextAndPreviousMoveAndStopAtBothEnds() {
        // Next from item 0 reaches the video at 1, then the picture at 2; one more next stays put
        // and toasts.
        assertFalse(showsVideo());
        click(R.id.next);
        assertTrue(showsVideo());
        click(R.id.next);
        assertFalse(showsVideo());
        // Cleared before each end-of-list click so the toast checked comes from that click alone.
        ShadowToast.reset();
        click(R.id.next);
        assertEquals("No more items", ShadowToast.getTextOfLatestToast());
        click(R.id.previous);
        assertTrue(showsVideo());
        click(R.id.previous);
        ShadowToast.reset();
        click(R.id.previous);
        assertEquals("No more items", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("Next"));
    }

    @Test
    public void theFiveButtonsFitTheDefaultScreen() {
        // Each button must start on screen, end within the window width and have a nonzero width,
        // so none is pushed off or squeezed away.
        int width = screen.getWindow().getDecorView().getWidth();
        for (int id : new int[]{R.id.previous, R.id.download, R.id.share, R.id.repost, R.id.next}) {
            View button = screen.findViewById(id);
            int[] at = new int[2];
            button.getLocationOnScreen(at);
            assertTrue(at[0] >= 0 && at[0] + button.getWidth() <= width && button.getWidth() > 0);
        }
    }

    @Test
    public void swipesMoveLikeTheButtons() {
        View relative = screen.findViewById(R.id.relative);
        long time = SystemClock.uptimeMillis();
        // The finger moves from x 400 to 50 on the same y, a 350-pixel leftward swipe within 100
        // ms.
        relative.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 400, 300, 0));
        relative.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 250, 300, 0));
        relative.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 50, 300, 0));
        assertTrue("a left swipe shows the next item, a video", showsVideo());
    }

    @Test
    public void bannerAndAnalyticsRunThroughTheirStandIns() {
        // A second screen from the same intent is built inside the capture, because the @Before
        // screen printed its banner lines before capturing began.
        String log = printedBy(() -> Robolectric.buildActivity(FullScreenStory.class, screen.getIntent()).setup());
        assertTrue(log.contains(">><>Banner loaded"));
        assertTrue(log.contains(">><>Banner Displayed"));
        shadowOf(screen).clickMenuItem(R.id.nav_share);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("Menu_Share"));
        shadowOf(screen).clickMenuItem(R.id.nav_repost);
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(1).msg.startsWith("Menu_Repost"));
    }

    @Test
    public void downloadQueuesIntoTheAppFolderAndAnnouncesCompletion() {
        // Moves to the video so the saved file gets the .mp4 extension.
        click(R.id.next);
        click(R.id.download);
        assertTrue(Utils.dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(Utils.dialog.isShowing());
        // The file goes under Download/StorySaver, named from the username, a number and the
        // item's extension.
        assertTrue(destination(Utils.storyDownloadID).matches(".*/Download/StorySaver/anna_story_\\d+\\.mp4"));

        complete(Utils.storyDownloadID);
        assertEquals("Saved to Downloads/StorySaver", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareCompletionDismissesTheDialogAndOffersTheFile() {
        click(R.id.share);
        assertTrue(Utils.dialog.isShowing());
        // Sharing saves under a temporary name in the same folder and keeps the picture's .png
        // extension.
        assertTrue(destination(Utils.storyShareID).matches(".*/StorySaver/anna__temp_\\d+\\.png"));

        // Unlike download, share keeps its dialog up until the completion broadcast, which closes
        // it and starts a chooser.
        complete(Utils.storyShareID);
        assertFalse(Utils.dialog.isShowing());
        Intent chooser = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("content://downloads/all_downloads/" + Utils.storyShareID, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void repostNeedsTheInstagramApp() {
        click(R.id.repost);
        // Without the Instagram package installed, nothing is queued, so the id keeps the -1 from
        // @Before.
        assertEquals("You have to first install Instagram", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, Utils.storyRepostID);

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(context().getPackageManager()).installPackage(instagram);
        click(R.id.next);
        click(R.id.repost);
        complete(Utils.storyRepostID);
        assertFalse(Utils.dialog.isShowing());
        // The send goes straight to the Instagram package, with no chooser, and carries the video
        // type because item 1 was shown.
        Intent send = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals("video/*", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);
    }

    @Test
    public void completionOfAnotherDownloadIsIgnored() {
        ShadowToast.reset();
        // 999 matches none of the stored ids, so the screen must ignore the broadcast entirely.
        complete(999);
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf((Application) context()).getNextStartedActivity());
    }

    @Test
    public void permissionResultsToastAndCancelClosesTheScreen() {
        String[] permissions = {WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};
        int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
        screen.onRequestPermissionsResult(200, permissions, new int[]{granted, granted});
        assertEquals("Permission Granted, Now you can access Write data and Read data.", ShadowToast.getTextOfLatestToast());

        // With the rationale flag set, a denied result also brings up a dialog explaining the
        // request.
        shadowOf(context().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        screen.onRequestPermissionsResult(200, permissions, new int[]{granted, denied});
        assertEquals("Permission Denied, You cannot access Write data and Read data.", ShadowToast.getTextOfLatestToast());
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button closes the whole screen; the idle runs the click's posted work
        // first.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
