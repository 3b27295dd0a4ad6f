/*
 * Drives DialogActivity, the profile-picture screen, through its loaded, failed, closing and
 * permission paths against the local server. Each test opens the screen signed in as account 1
 * with an account id and username. It then checks views, toasts, queued downloads, started intents
 * and permission requests.
 */
package com.pelmenex.storysaver;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.pelmenex.storysaver.Activity.DialogActivity;
import com.pelmenex.storysaver.Classes.MorphTransition;
import com.pelmenex.storysaver.Classes.Utils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DialogActivityTest extends AppTest {

    /**
     * Signs in first because the screen's requests use the stored session; setup takes the
     * activity through to resumed.
     */
    private static DialogActivity open(String id, String username) {
        signIn("s1");
        Intent intent = new Intent(context(), DialogActivity.class).putExtra("id", id).putExtra("username", username);
        return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheHdPictureDownloadsItAndOpensTheProfile() throws Exception {
        DialogActivity dialog = open("2", "anna");
        ImageView profile = dialog.findViewById(R.id.profile);
        assertTrue(waitFor(() -> profile.getDrawable() != null));
        assertEquals(View.GONE, dialog.findViewById(R.id.progress).getVisibility());

        dialog.findViewById(R.id.download).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Advancing the main looper's clock by 1.5 seconds runs whatever the click scheduled
        // within that time, after which the dialog must be closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The saved name is built from the username and a number, and the request is found by the
        // id the screen stores in Utils.
        assertTrue(FullScreenStoryTest.destination(Utils.profileDownloadID).matches(".*/StorySaver/anna_profile_\\d+\\.png"));

        dialog.findViewById(R.id.about).performClick();
        Intent about = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals("https://www.instagram.com/anna", about.getDataString());
    }

    @Test
    public void failedLoadsLeaveThePictureEmptyDownloadIdleAndSayWhy() throws Exception {
        // Account 9 is not in the server's data, so the info request fails.
        DialogActivity dialog = open("9", "ghost");
        // Lets the failed request's onPostExecute run before the picture, spinner and toast are
        // checked.
        finishTasks();
        assertNull(((ImageView) dialog.findViewById(R.id.profile)).getDrawable());
        assertEquals(View.GONE, dialog.findViewById(R.id.progress).getVisibility());
        assertEquals("Could not load the profile picture", ShadowToast.getTextOfLatestToast());
        // With no picture loaded, download must open no new dialog, so the latest dialog stays the
        // same object.
        Dialog before = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.download).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());

        // Account 5 is missing too, but here the reply is a 503 with no body, the other failure
        // path: it must also toast, making two toasts in this test, and crash no background
        // thread.
        answerWithoutBody("users/5/info/");
        DialogActivity bodiless = open("5", "eve");
        finishTasks();
        assertEquals(View.GONE, bodiless.findViewById(R.id.progress).getVisibility());
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(CRASHES.isEmpty());
    }

    @Test
    public void backAndATapOutsideCloseThroughTheMorph() {
        DialogActivity dialog = open("2", "anna");
        assertTrue(dialog.getWindow().getSharedElementEnterTransition() instanceof MorphTransition);
        assertTrue(dialog.getWindow().getSharedElementReturnTransition() instanceof MorphTransition);
        dialog.onBackPressed();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());

        DialogActivity other = open("2", "anna");
        // A fresh screen is needed because the first is already finishing; a tap outside lands on
        // the outer frame.
        other.findViewById(R.id.main_frame).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void asksForStorageAndToastsTheResult() {
        DialogActivity dialog = open("2", "anna");
        // Without the storage permissions granted, opening the screen requests both under request
        // code 200.
        ShadowActivity.PermissionsRequest request = shadowOf(dialog).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
        dialog.onRequestPermissionsResult(200, request.requestedPermissions, new int[]{granted, granted});
        assertEquals("Permission Granted, Now you can access Write data and Read data.", ShadowToast.getTextOfLatestToast());
        // One denied entry out of two is enough for the denied toast.
        dialog.onRequestPermissionsResult(200, request.requestedPermissions, new int[]{denied, granted});
        assertEquals("Permission Denied, You cannot access Write data and Read data.", ShadowToast.getTextOfLatestToast());

        // Once the application holds both permissions, a newly opened screen requests nothing.
        shadowOf((android.app.Application) context()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        DialogActivity allowed = open("2", "anna");
        assertNull(shadowOf(allowed).getLastRequestedPermission());
    }
}
