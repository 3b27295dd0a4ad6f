/*
 * Exercises the bookmarks screen, which lists the accounts stored through SharedPreference and
 * offers the same row actions as the home tray. Tests store bookmarks before building the
 * activity, since the list is read at setup. They then check the empty view, removal, the
 * pre-API-21 picture popup, and the interstitial that appears on some launches only.
 */
package com.pelmenex.storysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.applovin.sdk.AppLovinSdk;
import com.pelmenex.storysaver.Activity.FavoriteItem;
import com.pelmenex.storysaver.Adapter.FavoriteItemAdapter;
import com.pelmenex.storysaver.Classes.SharedPreference;
import com.pelmenex.storysaver.DataModel.ItemDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FavoriteItemTest extends AppTest {

    /**
     * Builds a bookmark marked favorite whose full name is the upper-cased username and whose
     * picture URL points at the served file, so bob gives BOB and MEDIA + bob.png.
     */
    private static ItemDetails account(String id, String username) {
        ItemDetails details = new ItemDetails();
        details.setId(id);
        details.setUsername(username);
        details.setFull_name(username.toUpperCase());
        details.setProfile_url(MEDIA + username + ".png");
        details.setFavorite("true");
        return details;
    }

    @Test
    public void showsTheNoItemsViewWhenNothingIsBookmarked() {
        // With nothing stored, getFavorites returns null rather than an empty list, and the screen
        // must still show its empty view.
        assertNull(new SharedPreference().getFavorites(context()));
        FavoriteItem screen = Robolectric.buildActivity(FavoriteItem.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_items_layout).getVisibility());

        // Adding then removing leaves an empty stored list, the second empty case, which must look
        // the same.
        new SharedPreference().addFavorite(context(), account("2", "anna"));
        new SharedPreference().removeFavorite(context(), account("2", "anna"));
        screen = Robolectric.buildActivity(FavoriteItem.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_items_layout).getVisibility());
    }

    @Test
    public void listsBookmarksAndUnbookmarkingRemovesTheRow() {
        new SharedPreference().addFavorite(context(), account("2", "anna"));
        new SharedPreference().addFavorite(context(), account("3", "bob"));
        FavoriteItem screen = Robolectric.buildActivity(FavoriteItem.class).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.no_items_layout).getVisibility());
        ListView list = screen.findViewById(R.id.list_product);
        // Rows follow insertion order, so account 2, added first, is row 0.
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("anna", ((TextView) first.findViewById(R.id.text_username)).getText().toString());
        assertTrue(HomeTest.showsIcon(first.findViewById(R.id.add_favorite), R.drawable.ic_bookmark_checked));

        // Un-bookmarking here removes both the row and the stored entry at once, leaving only
        // account 3.
        first.findViewById(R.id.add_favorite).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("bob", new SharedPreference().getFavorites(context()).get(0).getUsername());
        assertEquals(screen.getString(R.string.remove_favr), ShadowToast.getTextOfLatestToast());

        ((FavoriteItemAdapter) list.getAdapter()).add(account("2", "anna"));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void pictureBelowApi21OpensThePopupOrTellsWhyNot() throws Exception {
        signIn("s1");
        new SharedPreference().addFavorite(context(), account("2", "anna"));
        new SharedPreference().addFavorite(context(), account("3", "bob"));
        FavoriteItem screen = Robolectric.buildActivity(FavoriteItem.class).setup().get();
        ListView list = screen.findViewById(R.id.list_product);
        // Row 1 is account 3; below API 21 its picture opens a popup dialog, and the download area
        // becoming visible shows the picture loaded.
        clickBelowApi21(list.getAdapter().getView(1, null, list).findViewById(R.id.image_user));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> popup.findViewById(R.id.linear_downlod).getVisibility() == View.VISIBLE));

        // Only account 2's info fails, so the popup above is unaffected.
        answerWithoutBody("users/2/info/");
        clickBelowApi21(list.getAdapter().getView(0, null, list).findViewById(R.id.image_user));
        Dialog failed = ShadowDialog.getLatestDialog();
        // Lets the failed request's onPostExecute run before the spinner and toast are checked.
        finishTasks();
        assertEquals(View.GONE, failed.findViewById(R.id.progress).getVisibility());
        assertEquals("Could not load the profile picture", ShadowToast.getTextOfLatestToast());
        assertTrue(CRASHES.isEmpty());
    }

    /** Opens the screen until it picks the interstitial, and gives the dialog it shows. */
    private static Dialog pleaseWait() {
        ShadowDialog.reset();
        // Up to 80 launches; the loop stops as soon as one shows a dialog, and null is returned if
        // none did.
        for (int i = 0; i < 80 && ShadowDialog.getLatestDialog() == null; i++) {
            ActivityController<FavoriteItem> controller = Robolectric.buildActivity(FavoriteItem.class).setup();
            if (ShadowDialog.getLatestDialog() == null) {
                // Launches that showed no dialog are destroyed so they don't pile up; the one that
                // did stays alive for the caller.
                controller.destroy();
            }
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void adsRunThroughTheirCallbacksAndUpGoesBack() {
        // The ad library's callbacks print to standard output, so the banner lines are read from
        // the captured text.
        String log = printedBy(() -> assertFalse("the blank ad closes Please wait", pleaseWait().isShowing()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(log.contains("<>Banner loaded"));
        assertTrue(log.contains("<>Banner Displayed"));
        // The static switch makes ad loads fail; it is reset in finally because it would otherwise
        // carry into later tests.
        AppLovinSdk.AdService.offline = true;
        try {
            assertFalse("a failed load closes Please wait", pleaseWait().isShowing());
        } finally {
            AppLovinSdk.AdService.offline = false;
        }

        FavoriteItem screen = Robolectric.buildActivity(FavoriteItem.class).setup().get();
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}
