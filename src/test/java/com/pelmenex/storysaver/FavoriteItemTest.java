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

import com.pelmenex.storysaver.Activity.FavoriteItem;
import com.pelmenex.storysaver.Classes.SharedPreference;
import com.pelmenex.storysaver.DataModel.ItemDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FavoriteItemTest extends AppTest {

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
        assertNull(new SharedPreference().getFavorites(context()));
        FavoriteItem screen = Robolectric.buildActivity(FavoriteItem.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_items_layout).getVisibility());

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
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("anna", ((TextView) first.findViewById(R.id.text_username)).getText().toString());
        assertTrue(HomeTest.showsIcon(first.findViewById(R.id.add_favorite), R.drawable.ic_bookmark_checked));

        first.findViewById(R.id.add_favorite).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("bob", new SharedPreference().getFavorites(context()).get(0).getUsername());
        assertEquals(screen.getString(R.string.remove_favr), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adsRunThroughTheirCallbacksAndUpGoesBack() {
        String log = printedBy(() -> {
            for (int i = 0; i < 80 && ShadowDialog.getLatestDialog() == null; i++) {
                ActivityController<FavoriteItem> controller = Robolectric.buildActivity(FavoriteItem.class).setup();
                if (ShadowDialog.getLatestDialog() == null) {
                    controller.destroy();
                }
            }
        });
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog);
        assertFalse("the blank ad closes Please wait", wait.isShowing());
        assertTrue(log.contains("<>Banner loaded"));
        assertTrue(log.contains("<>Banner Displayed"));

        FavoriteItem screen = Robolectric.buildActivity(FavoriteItem.class).setup().get();
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }
}
