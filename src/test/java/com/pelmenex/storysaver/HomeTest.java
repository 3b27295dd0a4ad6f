/*
 * Tests Home, the signed-in tray of followed accounts with stories, and the Login web page that
 * leads to it. Home keeps its views and adapter in static fields, which the tests read directly
 * while waitFor runs the main looper until the server's replies arrive. Session s1 signs in as
 * account 1, whose tray holds two accounts; an unknown session or bodiless replies drive the
 * failure paths.
 */
package com.pelmenex.storysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmenex.storysaver.Activity.DialogActivity;
import com.pelmenex.storysaver.Activity.Home;
import com.pelmenex.storysaver.Activity.Login;
import com.pelmenex.storysaver.Activity.Story;
import com.pelmenex.storysaver.Classes.SharedPreference;
import com.pelmenex.storysaver.DataModel.ItemDetails;
import com.pelmenex.storysaver.WebUtility.WebService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTest {

    /**
     * Account 1 follows accounts 2, 3 and 4, but only 2 and 3 have stories, so the tray is ready
     * when the adapter holds two items.
     */
    private static Home launchHome() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        assertTrue(waitFor(() -> Home.item.getItemCount() == 2));
        return home;
    }

    private static View row(Home home, int position) {
        RecyclerView list = home.findViewById(R.id.recycler_view);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static boolean showsIcon(ImageView view, int drawable) {
        // Compares constant states because each getDrawable call gives a new Drawable object,
        // while drawables from one resource share a constant state.
        return view.getDrawable().getConstantState().equals(view.getContext().getDrawable(drawable).getConstantState());
    }

    @Test
    public void signInGoesThroughLoginToHome() {
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertEquals(Home.class.getName(), launcher.getComponent().getClassName());
        Home first = Robolectric.buildActivity(Home.class, launcher).setup().get();
        // No session is stored yet, so the launcher's Home finishes at once and starts Login.
        assertTrue(first.isFinishing());
        assertEquals(Login.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        WebView webView = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        String page = shadowOf(webView).getLastLoadedUrl();
        // The WebView loads nothing here, so the page-finished callback is called directly;
        // without cookies Login must stay open.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        assertFalse("no cookies yet", login.isFinishing());

        // Both cookies are needed: the session becomes SESSION_ID and the user id becomes USER_ID
        // in the preferences checked below.
        CookieManager.getInstance().setCookie(page, "sessionid=s1");
        CookieManager.getInstance().setCookie(page, "ds_user_id=1");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        assertTrue(login.isFinishing());
        assertEquals(Home.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("s1", context().getSharedPreferences(WebService.PREFERENCES, Context.MODE_PRIVATE).getString("SESSION_ID", null));
        assertEquals("1", context().getSharedPreferences(WebService.PREFERENCES, Context.MODE_PRIVATE).getString("USER_ID", null));
    }

    @Test
    public void headerAndTrayShowTheSignedInAccount() throws Exception {
        signIn("s1");
        ItemDetails bookmarked = new ItemDetails();
        bookmarked.setId("3");
        bookmarked.setUsername("bob");
        bookmarked.setFull_name("Bob Stone");
        bookmarked.setProfile_url(MEDIA + "bob.png");
        bookmarked.setFavorite("true");
        // Account 3 is bookmarked beforehand, so row 1 must show the checked icon and row 0 the
        // unchecked one.
        new SharedPreference().addFavorite(context(), bookmarked);

        Home home = launchHome();
        // The header picture and its blurred copy load separately from the tray, so they get their
        // own wait.
        assertTrue(waitFor(() -> Home.profile.getDrawable() != null && Home.blurImage.getDrawable() != null));
        assertEquals("me", Home.username.getText().toString());
        assertEquals(View.GONE, Home.avLoadingIndicatorView.getVisibility());

        assertEquals("anna", ((TextView) row(home, 0).findViewById(R.id.text_username)).getText().toString());
        assertEquals("Anna Berg", ((TextView) row(home, 0).findViewById(R.id.text_fullname)).getText().toString());
        assertTrue(waitFor(() -> ((ImageView) row(home, 0).findViewById(R.id.image_user)).getDrawable() != null));
        assertTrue(showsIcon(row(home, 0).findViewById(R.id.add_favorite), R.drawable.ic_bookmark_unchecked));
        assertTrue(showsIcon(row(home, 1).findViewById(R.id.add_favorite), R.drawable.ic_bookmark_checked));
    }

    @Test
    public void failedRepliesHideTheSpinnerAndShowNothing() throws Exception {
        // A session not in the server's data makes the requests fail: the spinner must still hide,
        // with no rows and an empty username.
        signIn("wrong");
        Robolectric.buildActivity(Home.class).setup();
        assertTrue(waitFor(() -> Home.avLoadingIndicatorView.getVisibility() == View.GONE));
        assertEquals(0, Home.item.getItemCount());
        assertEquals("", Home.username.getText().toString());

        signIn("s1");
        // Here the session is valid, but the tray and user info both answer 503 with no body, the
        // other failure path.
        answerWithoutBody("feed/reels_tray/", "users/1/info/");
        Robolectric.buildActivity(Home.class).setup();
        assertTrue(waitFor(() -> Home.avLoadingIndicatorView.getVisibility() == View.GONE));
        // Lets any remaining onPostExecute run, so CRASHES is checked only after every reply has
        // been handled.
        finishTasks();
        assertEquals(0, Home.item.getItemCount());
        assertTrue(CRASHES.isEmpty());
    }

    @Test
    public void pictureBelowApi21OpensThePopupOrTellsWhyNot() throws Exception {
        signIn("s1");
        Home home = launchHome();
        // Row 1 is account 3; below API 21 its picture opens a popup dialog within Home, and the
        // download area becoming visible means the picture loaded.
        clickBelowApi21(row(home, 1).findViewById(R.id.image_user));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> popup.findViewById(R.id.linear_downlod).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, popup.findViewById(R.id.progress).getVisibility());

        // Only account 2's info fails, so the popup for row 0 must hide its spinner and toast.
        answerWithoutBody("users/2/info/");
        clickBelowApi21(row(home, 0).findViewById(R.id.image_user));
        Dialog failed = ShadowDialog.getLatestDialog();
        finishTasks();
        assertEquals(View.GONE, failed.findViewById(R.id.progress).getVisibility());
        assertEquals("Could not load the profile picture", ShadowToast.getTextOfLatestToast());
        assertTrue(CRASHES.isEmpty());
    }

    @Test
    public void searchFiltersAndRestoresTheTray() throws Exception {
        signIn("s1");
        Home home = launchHome();
        EditText search = home.findViewById(R.id.search);
        // Matching ignores case and covers full names as well as usernames: STONE finds account
        // 3's full name, and ann finds account 2's username.
        search.setText("STONE");
        assertEquals(1, Home.item.getItemCount());
        search.setText("ann");
        assertEquals(1, Home.item.getItemCount());
        search.setText("");
        assertEquals(2, Home.item.getItemCount());
    }

    @Test
    public void bookmarkToggleStoresAndRemovesTheAccount() throws Exception {
        signIn("s1");
        Home home = launchHome();
        ImageView bookmark = row(home, 0).findViewById(R.id.add_favorite);
        // Each click flips the stored bookmark, the icon and the toast together.
        bookmark.performClick();
        assertEquals("anna", new SharedPreference().getFavorites(home).get(0).getUsername());
        assertTrue(showsIcon(bookmark, R.drawable.ic_bookmark_checked));
        assertEquals(home.getString(R.string.add_favr), ShadowToast.getTextOfLatestToast());

        bookmark.performClick();
        assertTrue(new SharedPreference().getFavorites(home).isEmpty());
        assertTrue(showsIcon(bookmark, R.drawable.ic_bookmark_unchecked));
        assertEquals(home.getString(R.string.remove_favr), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowOpensStoryAfterTheInterstitialAndPictureOpensDialog() throws Exception {
        signIn("s1");
        Home home = launchHome();
        Dialog adDialog = null;
        // The interstitial appears on some clicks only, so the row is clicked up to 80 times, and
        // every click must still start Story with account 3's id, names and picture.
        for (int i = 0; i < 80 && adDialog == null; i++) {
            row(home, 1).findViewById(R.id.relative).performClick();
            Intent story = shadowOf(home).getNextStartedActivity();
            assertEquals(Story.class.getName(), story.getComponent().getClassName());
            assertEquals("3", story.getStringExtra("id"));
            assertEquals("bob", story.getStringExtra("username"));
            assertEquals("Bob Stone", story.getStringExtra("fullname"));
            assertEquals(MEDIA + "bob.png", story.getStringExtra("image"));
            adDialog = ShadowDialog.getLatestDialog();
        }
        assertTrue(adDialog instanceof ProgressDialog);
        assertFalse("the blank ad closes Loading Ad", adDialog.isShowing());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("SingleUserClick"));

        // At the real SDK level the picture starts DialogActivity instead of opening the popup.
        row(home, 0).findViewById(R.id.image_user).performClick();
        Intent dialog = shadowOf(home).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("2", dialog.getStringExtra("id"));
        assertEquals("anna", dialog.getStringExtra("username"));
    }
}
