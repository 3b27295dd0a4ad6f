/*
 * Keeps the bookmarked accounts as one JSON array string under WebService.FAVORITES. Every add and
 * remove reads the whole list, changes it in memory and writes all of it back, so when two changes
 * overlap, the later write wins. Each entry stores the five ItemDetails fields under the keys id,
 * username, full_name, profile_url and favorite.
 */
package com.pelmenex.storysaver.Classes;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmenex.storysaver.DataModel.ItemDetails;
import com.pelmenex.storysaver.WebUtility.WebService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the bookmarked accounts as one JSON array under WebService.FAVORITES, where WebService
 * looks for the usernames.
 */
public class SharedPreference {

    public ArrayList<ItemDetails> getFavorites(Context context) {
        String json = context.getSharedPreferences(WebService.PREFERENCES, Context.MODE_PRIVATE)
                .getString(WebService.FAVORITES, null);
        if (json == null) {
            // null means nothing has been stored yet; a stored but empty array returns an empty
            // list instead, so callers must handle both.
            return null;
        }
        ArrayList<ItemDetails> favorites = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ItemDetails itemDetails = new ItemDetails();
                itemDetails.setId(object.getString("id"));
                itemDetails.setUsername(object.getString("username"));
                itemDetails.setFull_name(object.getString("full_name"));
                itemDetails.setProfile_url(object.getString("profile_url"));
                itemDetails.setFavorite(object.getString("favorite"));
                favorites.add(itemDetails);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return favorites;
    }

    public void addFavorite(Context context, ItemDetails itemDetails) {
        ArrayList<ItemDetails> favorites = getFavorites(context);
        if (favorites == null) {
            favorites = new ArrayList<>();
        }
        // Nothing checks for duplicates, so adding the same username twice stores two entries.
        favorites.add(itemDetails);
        saveFavorites(context, favorites);
    }

    public void removeFavorite(Context context, ItemDetails itemDetails) {
        ArrayList<ItemDetails> favorites = getFavorites(context);
        if (favorites != null) {
            // Walks backward so a removal does not shift entries not yet visited: with matches at
            // 1 and 2, index 2 goes first and index 1 is still correct.
            for (int i = favorites.size() - 1; i >= 0; i--) {
                // Entries are matched by username only, and every matching entry is removed.
                if (favorites.get(i).getUsername().equals(itemDetails.getUsername())) {
                    favorites.remove(i);
                }
            }
            // Writes only when a list was stored before; with nothing stored, removing writes
            // nothing.
            saveFavorites(context, favorites);
        }
    }

    private void saveFavorites(Context context, ArrayList<ItemDetails> favorites) {
        JSONArray array = new JSONArray();
        try {
            for (ItemDetails itemDetails : favorites) {
                array.put(new JSONObject()
                        .put("id", itemDetails.getId())
                        .put("username", itemDetails.getUsername())
                        .put("full_name", itemDetails.getFull_name())
                        .put("profile_url", itemDetails.getProfile_url())
                        .put("favorite", itemDetails.getFavorite()));
            }
        } catch (JSONException e) {
            // If an entry fails, the array built so far is still saved, which drops that entry and
            // every one after it.
            e.printStackTrace();
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(WebService.PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(WebService.FAVORITES, array.toString());
        // apply() updates memory at once and writes to disk later, so a getFavorites call right
        // after this already sees the change.
        editor.apply();
    }
}
