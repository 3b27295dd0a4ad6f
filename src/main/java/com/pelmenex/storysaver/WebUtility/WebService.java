/*
 * Fetches the reels tray feed and rebuilds the story list from it. onPreExecute shows Home's
 * loading indicator and opens the preference file. doInBackground sends an authenticated GET using
 * the session id and ds_user_id, then returns the body text, "Connection refused", or null.
 * onPostExecute turns each tray entry into an ItemDetails, marks favorites from the stored
 * FAVORITES text, and adds the entry to both Home.item and Item.arraylist. preferences is only
 * assigned in onPreExecute, which AsyncTask runs before onPostExecute, so that order is required.
 */
package com.pelmenex.storysaver.WebUtility;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.pelmenex.storysaver.Activity.Home;
import com.pelmenex.storysaver.Adapter.Item;
import com.pelmenex.storysaver.Classes.Utils;
import com.pelmenex.storysaver.DataModel.ItemDetails;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebService extends AsyncTask<String, Void, String> {
    /**
     * Set in onPreExecute and read once per tray entry in onPostExecute.
     */
    SharedPreferences preferences;
    /**
     * PREFERENCES names the private preference file; FAVORITES is the key inside it whose value is
     * searched as plain text.
     */
    public static final String PREFERENCES = "com.pelmenex.storysaverPREFERENCE";
    public static final String FAVORITES = "favorite";
    Context context;

    public WebService(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... strings) {
        String sessionid = strings[0];
        String ds_user_id = strings[1];
        // The tray URL takes no user id, so only the first two arguments are used, as cookies.
        String url = Utils.API_URL + "feed/reels_tray/";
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

                response = response + line;
            }
            reader.close();
            inputStream.close();
            conn.disconnect();
            return response;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // Only the exact message "Connection refused" is passed back as text; any other
            // failure returns null, which leads to the toast.
            if (e.getMessage() != null && !e.getMessage().equals("")) {
                if (!e.getMessage().isEmpty() && e.getMessage().equals("Connection refused")) {
                    return "Connection refused";
                } else {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        Home.avLoadingIndicatorView.setVisibility(View.VISIBLE);
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @Override
    protected void onPostExecute(String result) {
        // "Connection refused" is not null, so it clears Item.arraylist and then fails to parse.
        // The list is left empty, and a failure of any kind is shown in a toast.
        if (result != null) {
            // Item.arraylist is emptied first, so it ends up holding only entries parsed from this
            // reply. Home.item gets the same entries below but is not cleared in this class.
            Item.arraylist.clear();
            try {
                JSONObject jsonObject = new JSONObject(result);
                JSONArray tray = jsonObject.getJSONArray("tray");
                // A missing key in a later entry stops the loop with a JSONException, and earlier
                // entries stay in both lists. For example, in a tray of 3 whose third entry lacks
                // "user", 2 items are added and the toast is still shown.
                for (int i = 0; i < tray.length(); i++) {
                    JSONObject arrayItem = tray.getJSONObject(i);
                    JSONObject user = arrayItem.getJSONObject("user");
                    // "id" comes from the tray entry itself, while the names and the picture URL
                    // come from its nested "user" object.
                    String id = arrayItem.getString("id");
                    String username = user.getString("username");
                    String full_name = user.getString("full_name");
                    String profile_url = user.getString("profile_pic_url");
                    ItemDetails itemDetails = new ItemDetails();
                    itemDetails.setId(id);
                    itemDetails.setFull_name(full_name);
                    itemDetails.setUsername(username);
                    itemDetails.setProfile_url(profile_url);
                    // FAVORITES is one stored JSON string, so the check looks for the whole
                    // "username" entry. "ann" does not count as a favorite if "joanne" is stored.
                    String favorites = preferences.getString(FAVORITES, "");
                    // JSONObject.quote wraps the name in quotes and escapes it. The stored text
                    // must match exactly, with no space after the colon: "username":"ann".
                    if (favorites.contains("\"username\":" + JSONObject.quote(username)))
                        itemDetails.setFavorite("true");
                    else
                        itemDetails.setFavorite("false");
                    Home.item.add(itemDetails);
                    Item.arraylist.add(itemDetails);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Setting result to null routes a parse failure into the same toast as a failed
                // request.
                result = null;
            }
        }
        if (result == null) {
            Toast.makeText(context, "Could not load the stories", Toast.LENGTH_SHORT).show();
        }
        // This runs on every path, so the indicator shown in onPreExecute is always hidden again.
        Home.avLoadingIndicatorView.setVisibility(View.GONE);
    }
}
