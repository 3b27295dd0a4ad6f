/*
 * Shows the saved favorite profiles as a list, one row per ItemDetails, each with a name, a
 * username, a rounded picture and a bookmark toggle. getView builds every row and sets up three
 * taps: the row opens Story, the picture opens a larger profile view, and the bookmark adds or
 * drops the item through SharedPreference. Dropping an item also takes it out of the list through
 * remove. Before Lollipop, the picture tap fills the static popup view fields and then runs
 * UserInfoService, whose onPostExecute reads those same fields, so they must be set before execute
 * is called. The static url and username carry the fetched picture address and the name from that
 * task to the popup's download button.
 */
package com.pelmenex.storysaver.Adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pelmenex.storysaver.Activity.DialogActivity;
import com.pelmenex.storysaver.Activity.Story;
import com.pelmenex.storysaver.Classes.Methods;
import com.pelmenex.storysaver.Classes.SharedPreference;
import com.pelmenex.storysaver.Classes.Utils;
import com.pelmenex.storysaver.DataModel.ItemDetails;
import com.pelmenex.storysaver.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteItemAdapter extends ArrayAdapter<ItemDetails> {

    /**
     * Name of the private preferences file from which the pre-Lollipop branch reads the session id
     * and user id.
     */
    public static final String PREFERENCES = "com.pelmenex.storysaverPREFERENCE";
    ArrayList<ItemDetails> details;
    /**
     * Overwritten by each getView call with the item being bound; the click listeners do not read
     * it and look the item up in details by the captured position instead.
     */
    ItemDetails itemDetails;
    /**
     * Session_ID and User_ID are preference keys, not values; the entries they name become the
     * Cookie header sent by UserInfoService.
     */
    String Session_ID = "SESSION_ID";
    String User_ID = "USER_ID";
    SharedPreferences sharedPreferences;
    private Context context;
    /**
     * Request code sent with startActivityForResult when DialogActivity is opened.
     */
    private int RC_PROFILE = 100;
    SharedPreference sharedPreference;
    /**
     * Popup state shared by the picture tap and UserInfoService; because these fields are static,
     * opening a second popup overwrites the views and url of the first, and every adapter instance
     * sees the same values.
     */
    public static String url, username;
    public static LinearLayout linearLayout;
    public static ImageView profile;
    public static ImageView download;
    public static ProgressBar progressBar;
    public static long item;

    /**
     * The list is passed to the parent and also kept in details; getCount and getItem read details
     * directly.
     */
    public FavoriteItemAdapter(Context context, ArrayList<ItemDetails> details) {
        super(context, R.layout.fav_item_row, details);
        this.context = context;
        this.details = details;
        sharedPreference = new SharedPreference();
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Nullable
    @Override
    public ItemDetails getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @NonNull
    @Override
    public View getView(final int position, @Nullable View view, @NonNull ViewGroup parent) {
        final ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.fav_item_row, null);
        holder.user_name = view.findViewById(R.id.text_username);
        holder.profile_name = view.findViewById(R.id.text_fullname);
        holder.imageView = view.findViewById(R.id.image_user);
        holder.relativeLayout = view.findViewById(R.id.relative);
        holder.progressBar = view.findViewById(R.id.progress_bar);
        holder.favorite_img = view.findViewById(R.id.add_favorite);

        view.setTag(holder);

        itemDetails = details.get(position);
        holder.profile_name.setText(itemDetails.getFull_name());
        holder.user_name.setText(itemDetails.getUsername());
        // A corner radius of 100 px makes the thumbnail look round, and HIGH priority puts row
        // thumbnails ahead of lower-priority Glide requests.
        RequestOptions requestOptions = new RequestOptions().centerCrop().transform(new RoundedCorners(100)).priority(Priority.HIGH);
        Glide.with(context)
                .load(itemDetails.getProfile_url())
                .apply(requestOptions)
                .listener(new RequestListener<Drawable>() {
                    // Both outcomes hide the row spinner; returning false lets Glide still put the
                    // image or its error drawable into the target.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.imageView);
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is final, so the listener reads whatever item sits at that index at tap
                // time, which is the item bound here unless the list has changed since.
                Intent intent = new Intent(context, Story.class);

                intent.putExtra("username", details.get(position).getUsername());
                intent.putExtra("fullname", details.get(position).getFull_name());
                System.out.println(details.get(position).getProfile_url());
                intent.putExtra("image", details.get(position).getProfile_url());
                intent.putExtra("id", details.get(position).getId());

                // The cast requires the adapter's context to be an Activity; the picture is shared
                // under the transition name image so that it animates into Story.
                ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, holder.imageView, "image");
                context.startActivity(intent, optionsCompat.toBundle());
            }
        });

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // From Lollipop on, DialogActivity is started for a result with a shared-element
                // transition, and only the id and username are passed; the stored session values
                // are not read on this path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent(context, DialogActivity.class);
                    intent.putExtra("id", details.get(position).getId());
                    intent.putExtra("username", details.get(position).getUsername());

                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) context, holder.imageView, context.getString(R.string.transition_dialog));
                    ((Activity) context).startActivityForResult(intent, RC_PROFILE, options.toBundle());
                } else {
                    // Older devices show the profile picture in a dialog instead of an activity transition
                    sharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View popupView = inflater.inflate(R.layout.profile_popup, null);
                    popupView.setBackgroundResource(R.color.colorPrimary);
                    // The popup's views go into the static fields before the task starts, because
                    // onPostExecute finds them there.
                    profile = popupView.findViewById(R.id.profile_popup_image);
                    progressBar = popupView.findViewById(R.id.progress);
                    download = popupView.findViewById(R.id.download);
                    linearLayout = popupView.findViewById(R.id.linear_downlod);

                    FavoriteItemAdapter.UserInfoService service = new FavoriteItemAdapter.UserInfoService(context);
                    // The argument order must match doInBackground: session id, user id, profile
                    // id, username. A missing preference becomes an empty string, which goes into
                    // the Cookie header unchanged.
                    service.execute(sharedPreferences.getString(Session_ID, ""), sharedPreferences.getString(User_ID, ""), details.get(position).getId(), details.get(position).getUsername());

                    builder.setView(popupView);
                    // The dialog appears at once with its spinner running; the picture arrives
                    // later, when the task finishes.
                    builder.show();
                }
            }
        });

        // The favorite flag is a string, and any value other than true shows the unchecked icon.
        if (details.get(position).getFavorite().equals("true")) {
            holder.favorite_img.setImageResource(R.drawable.ic_bookmark_checked);
        } else {
            holder.favorite_img.setImageResource(R.drawable.ic_bookmark_unchecked);
        }

        holder.favorite_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap toggles only on exact strings: false adds the item and true removes it,
                // while any other value leaves the item, the store and the icon unchanged. When
                // removing, the store is updated before remove takes the item out of the list, and
                // the redraw that follows drops this row.
                if (details.get(position).getFavorite().equals("false")) {
                    details.get(position).setFavorite("true");
                    sharedPreference.addFavorite(context, details.get(position));
                    Toast.makeText(context, context.getResources().getString(R.string.add_favr), Toast.LENGTH_SHORT).show();
                    holder.favorite_img.setImageResource(R.drawable.ic_bookmark_checked);
                } else if (details.get(position).getFavorite().equals("true")) {
                    details.get(position).setFavorite("false");
                    sharedPreference.removeFavorite(context, details.get(position));
                    remove(details.get(position));
                    holder.favorite_img.setImageResource(R.drawable.ic_bookmark_unchecked);
                    Toast.makeText(context, context.getResources().getString(R.string.remove_favr), Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    /**
     * Holds the row's views so that the anonymous listeners in getView can reach them through the
     * final holder.
     */
    private class ViewHolder {
        TextView user_name;
        TextView profile_name;
        CircleImageView imageView;
        RelativeLayout relativeLayout;
        ProgressBar progressBar;
        ImageView favorite_img;
    }

    /**
     * details is the adapter's own list, so the parent's add already appends to it; this redraws
     * the list.
     */
    @Override
    public void add(@Nullable ItemDetails object) {
        super.add(object);
        notifyDataSetChanged();
    }

    @Override
    public void remove(@Nullable ItemDetails object) {
        // Drops the item through the parent and then from details, and redraws; the bookmark
        // toggle calls this when an item is unbookmarked.
        super.remove(object);
        this.details.remove(object);
        notifyDataSetChanged();
    }

    // Fetches the user's HD profile picture URL and shows it in the popup
    public class UserInfoService extends AsyncTask<String, Void, String> {

        /**
         * Kept for work on the main thread: the Glide load, the error toast and the download
         * helper.
         */
        Context context;

        public UserInfoService(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            // Reads the four values in the order execute passes them; username goes into the
            // static field so that the download button can hand it to TempDownloadData.
            String sessionId = params[0];
            String userId = params[1];
            String profileId = params[2];
            username = params[3];

            // For example, a profile id of 42 requests Utils.API_URL followed by users/42/info/.
            String apiUrl = Utils.API_URL + "users/" + profileId + "/info/";
            String line;
            String response = "";

            try {
                URL link = new URL(apiUrl);

                HttpURLConnection connection = (HttpURLConnection) link.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Cache-Control", "no-cache");
                connection.setRequestProperty("Content-Language", "en");
                connection.setRequestProperty("vary", "Cookie, Accept-Language");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Accept-Encoding", "application/gzip");
                // The login travels only in this Cookie header, made of the stored user id and
                // session id joined with a semicolon.
                connection.setRequestProperty("Cookie", "ds_user_id=" + userId + ";" + "sessionid=" + sessionId);
                connection.setRequestProperty("User-Agent", "Instagram 10.33.0 Android (18/4.0.4; 538dpi; 1440x2560; Oppo; N1T; N1T; en_US)");
                connection.connect();

                InputStream fromServer;
                // Any status other than 200 reads the error body instead. That body has no "user"
                // object, so onPostExecute ends in the JSONException catch. A status without a body
                // fails like an IOException.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    fromServer = connection.getInputStream();
                } else {
                    fromServer = connection.getErrorStream();
                    if (fromServer == null) throw new IOException("HTTP " + connection.getResponseCode() + " without a body");
                }

                // Lines are joined with no separator; line breaks between JSON tokens are only
                // whitespace, so the joined text still parses.
                BufferedReader input = new BufferedReader(new InputStreamReader(fromServer));
                while ((line = input.readLine()) != null) {
                    response += line;
                }
                input.close();
                fromServer.close();
                connection.disconnect();

                return response;
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            } catch (IOException e2) {

                if (e2.getMessage() != null && !e2.getMessage().isEmpty()) {
                    // A refused connection returns this literal text instead of JSON, so
                    // onPostExecute's parse throws and the JSONException catch reports it without
                    // showing a picture.
                    if (e2.getMessage().equals("Connection refused")) {
                        return "Connection refused";
                    }
                }
                e2.printStackTrace();
            }
            // Reached after a malformed URL, or after an IOException other than a refused
            // connection.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // null means the URL was malformed or the read failed. The popup then stops its
            // progress bar, shows the error and never shows the download row.
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The path read is user, then hd_profile_pic_url_info, then url; a missing key
                    // at any step throws JSONException, which lands in the catch below.
                    JSONObject user = jsonObject.getJSONObject("user");

                    JSONObject jsonObject1 = user.getJSONObject("hd_profile_pic_url_info");

                    url = jsonObject1.getString("url");

                    // A corner radius of 6 keeps the large picture almost square, unlike the round
                    // row thumbnail.
                    RequestOptions requestOptions = new RequestOptions().transform(new RoundedCorners(6)).priority(Priority.HIGH);
                    Glide.with(context)
                            .load(url)
                            .apply(requestOptions)
                            .listener(new RequestListener<Drawable>() {
                                // The download row becomes visible only after the picture has
                                // loaded; a failed load just hides the spinner.
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                                    progressBar.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                                    progressBar.setVisibility(View.GONE);
                                    linearLayout.setVisibility(View.VISIBLE);
                                    return false;
                                }
                            }).into(profile);

                    // url is read from the static field at tap time, so the button uses the last
                    // value any task stored, and each download's returned id replaces
                    // Utils.profileDownloadID.
                    download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (url != null) {
                                Methods methods = new Methods(context);
                                Utils.profileDownloadID = methods.TempDownloadData(Uri.parse(url), context, "profile", username);
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Clearing s sends a parse failure into the same error branch as a failed
                    // request.
                    s = null;
                }
            }
            if (s == null) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, "Could not load the profile picture", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
