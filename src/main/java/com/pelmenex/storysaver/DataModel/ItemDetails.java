/*
 * Plain holder of five strings with getters and setters and no checks; SharedPreference writes
 * each field under a JSON key of the same name.
 */
package com.pelmenex.storysaver.DataModel;

/**
 * One account of the reels tray: its id, names, picture and bookmark state ("true" or "false").
 */
public class ItemDetails {
    /**
     * Any field is null until its setter is called.
     */
    String id, username, full_name, profile_url, favorite;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    public String getProfile_url() {
        return profile_url;
    }

    public void setProfile_url(String profile_url) {
        this.profile_url = profile_url;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }
}
