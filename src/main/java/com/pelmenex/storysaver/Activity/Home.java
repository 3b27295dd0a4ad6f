/*
 * Reads the stored session first; with none it forwards to Login and finishes before any layout is
 * inflated. With a session it sets up the toolbar, the header views and an empty tray adapter,
 * then starts UserDetails and WebService with the session id and user id. Those tasks write into
 * the static fields, so every field must be assigned before the tasks are started. Each edit to
 * the search field is passed to item.filter, so the tray narrows as the user types.
 */
package com.pelmenex.storysaver.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmenex.storysaver.Adapter.Item;
import com.pelmenex.storysaver.DataModel.ItemDetails;
import com.pelmenex.storysaver.R;
import com.pelmenex.storysaver.WebUtility.UserDetails;
import com.pelmenex.storysaver.WebUtility.WebService;

import java.util.ArrayList;

/**
 * The launcher: the signed-in user's header, a search field and the reels tray. Without a stored
 * session it hands over to Login.
 */
public class Home extends AppCompatActivity {

    /**
     * Static so that UserDetails and WebService can fill them from their onPostExecute.
     */
    public static Item item;
    public static ProgressBar avLoadingIndicatorView;
    public static TextView username;
    public static ImageView profile, blurImage;
    /**
     * Preference keys; they must match the literal keys Login writes and Story reads, or a stored
     * session is never found.
     */
    String Session_ID = "SESSION_ID";
    String User_ID = "USER_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = getSharedPreferences(WebService.PREFERENCES, MODE_PRIVATE);
        // A missing key reads as "", so a missing key and an empty stored value both count as
        // signed out.
        String sessionId = sharedPreferences.getString(Session_ID, "");
        if (sessionId.isEmpty()) {
            startActivity(new Intent(this, Login.class));
            // The return is needed: finish() only schedules the close, and without the return the
            // layout, the adapter and both tasks would still start on a closing activity.
            finish();
            return;
        }
        setContentView(R.layout.activity_home);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(Typeface.createFromAsset(getApplication().getAssets(), "fonts/billabong.ttf"));

        username = findViewById(R.id.username);
        profile = findViewById(R.id.profile);
        blurImage = findViewById(R.id.blur_image);
        avLoadingIndicatorView = findViewById(R.id.loading);

        // Starts empty, so the RecyclerView has an adapter before any account data arrives.
        item = new Item(this, new ArrayList<ItemDetails>());
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(item);

        EditText search = findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, deletions included, so clearing the field calls filter
                // with "".
                item.filter(s.toString());
            }
        });

        // Only the session id is checked above; a missing user id is passed on as "".
        String userId = sharedPreferences.getString(User_ID, "");
        // The two tasks run independently, so which one finishes first is not fixed.
        new UserDetails(this).execute(sessionId, userId);
        new WebService(this).execute(sessionId, userId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.nav_favorite) {
            startActivity(new Intent(this, FavoriteItem.class));
        } else if (item.getItemId() == R.id.nav_saved) {
            startActivity(new Intent(this, Saved.class));
        }
        // Both known items open their screen and then fall through to super; any other id just
        // goes to super.
        return super.onOptionsItemSelected(item);
    }
}
