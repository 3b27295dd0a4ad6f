/*
 * Shows one account from the intent extras (username, id, fullname, image) and starts two requests
 * with the stored session. ProfileInfoService fills the static imageHD and reveals expandRelative.
 * The inner StoryService appends one URL per story item to feedDetails and then refreshes the
 * grid. A tapped thumbnail opens FullScreenStory with every URL, the tapped position and the
 * username. adapter and expandRelative are assigned before the tasks start, because their results
 * touch both.
 */
package com.pelmenex.storysaver.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelmenex.storysaver.Classes.Utils;
import com.pelmenex.storysaver.DataModel.FeedDetails;
import com.pelmenex.storysaver.R;
import com.pelmenex.storysaver.WebUtility.ProfileInfoService;
import com.pelmenex.storysaver.WebUtility.WebService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One account: its name and picture, the HD picture behind expandRelative, and its current story
 * items as thumbnails that open FullScreenStory.
 */
public class Story extends AppCompatActivity {

    /**
     * Set by ProfileInfoService, which also shows expandRelative once imageHD is known.
     */
    public static String imageHD;
    public static View expandRelative;
    /**
     * Changed only in StoryService.onPostExecute, on the main thread, so the adapter never reads
     * it while it is being filled.
     */
    ArrayList<FeedDetails> feedDetails = new ArrayList<>();
    RecyclerView.Adapter<ThumbnailHolder> adapter;
    String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(Typeface.createFromAsset(getApplication().getAssets(), "fonts/billabong.ttf"));

        userName = getIntent().getStringExtra("username");
        // Used only as the account id in both request paths.
        String id = getIntent().getStringExtra("id");
        ((TextView) findViewById(R.id.text_username)).setText(userName);
        ((TextView) findViewById(R.id.text_fullname)).setText(getIntent().getStringExtra("fullname"));
        Glide.with(this).load(getIntent().getStringExtra("image")).into((ImageView) findViewById(R.id.image_user));

        expandRelative = findViewById(R.id.expand_relative);
        expandRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageView imageView = new ImageView(Story.this);
                // imageHD is read at tap time. Being static, it can still hold the previous
                // account's value until ProfileInfoService replaces it.
                Glide.with(Story.this).load(imageHD).into(imageView);
                new AlertDialog.Builder(Story.this).setView(imageView).show();
            }
        });

        adapter = new RecyclerView.Adapter<ThumbnailHolder>() {
            @NonNull
            @Override
            public ThumbnailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new ThumbnailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.story_item_row, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull ThumbnailHolder holder, final int position) {
                Glide.with(Story.this).load(feedDetails.get(position).getFeedUrl()).into(holder.imageView);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list is built when the thumbnail is tapped, in adapter order, so
                        // position indexes the same item: tapping the third thumbnail sends
                        // position 2 with all the URLs.
                        ArrayList<String> urls = new ArrayList<>();
                        for (FeedDetails details : feedDetails) {
                            urls.add(details.getFeedUrl());
                        }
                        Intent intent = new Intent(Story.this, FullScreenStory.class);
                        intent.putStringArrayListExtra("urls", urls);
                        intent.putExtra("position", position);
                        intent.putExtra("username", userName);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return feedDetails.size();
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);

        SharedPreferences sharedPreferences = getSharedPreferences(WebService.PREFERENCES, MODE_PRIVATE);
        // Defaults to "" when missing; unlike Home, nothing here checks for an empty session.
        String sessionId = sharedPreferences.getString("SESSION_ID", "");
        String userId = sharedPreferences.getString("USER_ID", "");
        // execute() queues both tasks on AsyncTask's shared serial executor, so StoryService's
        // request runs only after ProfileInfoService's background work returns.
        new ProfileInfoService(this).execute(sessionId, userId, id);
        new StoryService().execute(sessionId, userId, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the up arrow included, acts as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Caches the thumbnail ImageView of one story_item_row, so binding does not look it up again.
     */
    static class ThumbnailHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ThumbnailHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.story_image);
        }
    }

    /**
     * Fetches the account's story items (session id, user id, account id) into feedDetails.
     */
    public class StoryService extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // strings[2], the account id, is placed into the path as it is.
                HttpURLConnection conn = (HttpURLConnection) new URL(Utils.API_URL + "feed/user/" + strings[2] + "/reel_media/").openConnection();
                conn.setRequestProperty("Cache-Control", "no-cache");
                conn.setRequestProperty("Content-Language", "en");
                conn.setRequestProperty("vary", "Cookie, Accept-Language");
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept-Encoding", "application/gzip");
                // The same two cookie values Login took from the WebView are sent on every
                // request.
                conn.setRequestProperty("Cookie", "ds_user_id=" + strings[1] + ";sessionid=" + strings[0]);
                conn.setRequestProperty("User-Agent", "Instagram 10.33.0 Android (18/4.0.4; 538dpi; 1440x2560; Oppo; N1T; N1T; en_US)");
                // For a status other than 200 the error body is read, so it is still returned and
                // handed to the parser.
                InputStream inputStream = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream();
                // getErrorStream can be null; throwing here sends that case to the catch, which
                // makes the task return null.
                if (inputStream == null) throw new IOException("HTTP " + conn.getResponseCode() + " without a body");
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder response = new StringBuilder();
                String line;
                // readLine drops line breaks, so the lines are joined with nothing between them,
                // which is harmless for JSON.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                reader.close();
                conn.disconnect();
                return response.toString();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // On a null result the grid is left untouched and stays empty.
            if (result != null) {
                try {
                    // A body without "items", such as an error reply, throws here and adds
                    // nothing.
                    JSONArray items = new JSONObject(result).getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        FeedDetails details = new FeedDetails();
                        // media_type 2 is taken as a video and uses the first video_versions
                        // entry; every other type uses the first image candidate.
                        if (item.getInt("media_type") == 2) {
                            details.setFeedUrl(item.getJSONArray("video_versions").getJSONObject(0).getString("url"));
                        } else {
                            details.setFeedUrl(item.getJSONObject("image_versions2").getJSONArray("candidates").getJSONObject(0).getString("url"));
                        }
                        feedDetails.add(details);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the catch, so a partial list is still shown.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
