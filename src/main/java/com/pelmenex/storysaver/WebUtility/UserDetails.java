/*
 * Loads the signed-in account's own info on a background thread, then on the main thread puts the
 * username into Home.username and loads the HD profile picture with Glide. The picture goes into
 * Home.profile and, as a tiny copy, into Home.blurImage. doInBackground expects the session id and
 * then ds_user_id. It returns the body text, "Connection refused", or null. The stored context is
 * what Glide.with uses, so it has to stay valid until onPostExecute runs.
 */
package com.pelmenex.storysaver.WebUtility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelmenex.storysaver.Activity.Home;
import com.pelmenex.storysaver.Classes.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetails extends AsyncTask<String, Void, String> {

    Context context;

    public UserDetails(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... strings) {
        String sessionid = strings[0];
        String ds_user_id = strings[1];
        // The path uses strings[1], the same id that is sent as the ds_user_id cookie, so the
        // lookup is for the account that owns the session; any third argument is ignored.
        String url = Utils.API_URL + "users/" + strings[1] + "/info/";
        String response = "";
        try {
            URL obj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Cache-Control", "no-cache");
            conn.setRequestProperty("Content-Language", "en");
            conn.setRequestProperty("vary", "Cookie, Accept-Language");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept-Encoding", "application/gzip");
            conn.setRequestProperty("Cookie", "ds_user_id=" + ds_user_id + ";sessionid=" + sessionid);
            conn.setRequestProperty("User-Agent", "Instagram 10.33.0 Android (18/4.0.4; 538dpi; 1440x2560; Oppo; N1T; N1T; en_US)");
            conn.connect();
            InputStream inputStream;
            // Non-200 replies are read too, so an error body reaches onPostExecute and is dropped
            // there when "user" is missing; a reply without a body fails like an IOException.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
            } else {
                inputStream = conn.getErrorStream();
                if (inputStream == null) throw new IOException("HTTP " + conn.getResponseCode() + " without a body");
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are concatenated without separators, which leaves the JSON content intact.
                response = response + line;
            }
            reader.close();
            inputStream.close();
            conn.disconnect();
            return response;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // Only the exact message "Connection refused" is returned; other network or URL
            // failures give null, which onPostExecute skips without showing anything.
            if (e.getMessage() != null && e.getMessage() != "") {
                if (!e.getMessage().isEmpty() && e.getMessage().equals("Connection refused")) {
                    return "Connection refused";
                } else {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONObject information = jsonObject.getJSONObject("user");
                // Both values are read before any view is touched, so a missing key throws before
                // Home.username is changed and no partial update happens.
                String username = information.getString("username");
                String profile = information.getJSONObject("hd_profile_pic_url_info").getString("url");
                Home.username.setText(username);
                // Glide loads the image asynchronously, so the picture may appear after the
                // username text.
                Glide.with(context).load(profile).into(Home.profile);
                RequestOptions mRequestOptions = new RequestOptions();
                // The second request for the same URL is sized to 9 by 5 pixels, so Home.blurImage
                // receives a very low-detail copy of the profile picture.
                mRequestOptions.override(9, 5);
                Glide.with(context)
                        .load(profile)
                        .apply(mRequestOptions)
                        .into(Home.blurImage);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
