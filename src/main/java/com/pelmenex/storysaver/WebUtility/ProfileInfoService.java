/*
 * Looks up one user's info from the API on a background thread, then on the main thread stores the
 * HD profile picture URL in Story.imageHD and reveals Story.expandRelative. doInBackground takes
 * three arguments in order: the caller's session id, the caller's ds_user_id, and the id of the
 * user to look up. It sends an authenticated GET and returns the raw body text, "Connection
 * refused", or null. onPostExecute parses that text and changes Story only when every expected key
 * is present.
 */
package com.pelmenex.storysaver.WebUtility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.pelmenex.storysaver.Activity.Story;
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

public class ProfileInfoService extends AsyncTask<String, Void, String> {
    Context context;

    public ProfileInfoService(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... strings) {
        // Fewer than three arguments throws ArrayIndexOutOfBoundsException on the background
        // thread, because strings[2] is read below.
        String sessionid = strings[0];
        String ds_user_id = strings[1];
        String url = Utils.API_URL + "users/" + strings[2] + "/info/";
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
            // Both cookies go in one header, for example "ds_user_id=42;sessionid=abc" for an id
            // of 42 and a session of abc.
            conn.setRequestProperty("Cookie", "ds_user_id=" + ds_user_id + ";sessionid=" + sessionid);
            conn.setRequestProperty("User-Agent", "Instagram 10.33.0 Android (18/4.0.4; 538dpi; 1440x2560; Oppo; N1T; N1T; en_US)");
            conn.connect();
            InputStream inputStream;
            // A non-200 reply still has its error body read, so onPostExecute receives whatever
            // text the server sent back; a reply without a body fails like an IOException.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
            } else {
                inputStream = conn.getErrorStream();
                if (inputStream == null) throw new IOException("HTTP " + conn.getResponseCode() + " without a body");
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    inputStream));
            String line;
            // Lines are joined with no separator, so line breaks in the body are lost; JSON parses
            // the same without them.
            while ((line = reader.readLine()) != null) {
                response = response + line;
            }
            reader.close();
            inputStream.close();
            conn.disconnect();
            return response;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // Only an IOException whose message is exactly "Connection refused" is returned as
            // text. Every other failure falls through to the null return.
            if(e.getMessage() != null && e.getMessage() != ""){
                if(!e.getMessage().isEmpty() && e.getMessage().equals("Connection refused")){
                    return "Connection refused";
                }else {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onPostExecute(String result) {
        // A null result changes nothing on screen. The "Connection refused" text is not null, so
        // it goes on to fail parsing and is caught below.
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getJSONObject and getString throw JSONException when "user",
                // "hd_profile_pic_url_info" or "url" is missing, so Story.imageHD and the view
                // stay as they were.
                JSONObject information = jsonObject.getJSONObject("user");
                Story.imageHD = information.getJSONObject("hd_profile_pic_url_info").getString("url");
                // The view is revealed only after imageHD has been assigned from this reply.
                Story.expandRelative.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
