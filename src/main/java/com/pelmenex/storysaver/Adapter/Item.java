/*
 * Binds a list of user entries to RecyclerView rows that show a name, a username, a rounded
 * profile picture and a bookmark toggle, and sends taps on a row to other screens. A row tap logs
 * an analytics event, sometimes requests and shows an interstitial ad, and opens the Story
 * activity with the entry's fields as extras. A picture tap opens DialogActivity on API 21 and up.
 * On older devices it shows a popup and runs UserInfoService, which fetches the user's info using
 * session cookies from shared preferences and loads the large picture into that popup. The popup
 * views, url and username are static fields that the click code and the AsyncTask share, so a
 * later popup replaces them.
 */
package com.pelmenex.storysaver.Adapter;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelmenex.storysaver.Activity.DialogActivity;
import com.pelmenex.storysaver.Activity.Story;
import com.pelmenex.storysaver.Classes.Methods;
import com.pelmenex.storysaver.Classes.RandomNumber;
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
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Item extends RecyclerView.Adapter<Item.ViewHolder> {

    /**
     * Created on each ad-path click and read back by the load listener to show the received ad.
     */
    private AppLovinInterstitialAdDialog interstitialAd;
    /**
     * Set on the SDK's load callback, then shown from a Runnable posted to the UI thread.
     */
    private AppLovinAd currentAd;
    Context context;
    ArrayList<ItemDetails> datamodels;
    /**
     * Entry of the latest bind; only read within onBindViewHolder, while click listeners index
     * datamodels by their captured position instead.
     */
    ItemDetails details;
    /**
     * Blocks the screen from the moment the ad request starts until the ad shows or fails to load.
     */
    ProgressDialog progressDialog;
    /**
     * Unfiltered source for filter, which copies from it into datamodels; it must be filled
     * separately and is shared by every Item instance because it is static.
     */
    public static ArrayList<ItemDetails> arraylist = new ArrayList<>();
    SharedPreferences sharedPreferences;
    SharedPreference sharedPreference;
    /**
     * Keys into the PREFERENCES file for the session and user ids that UserInfoService sends as
     * cookies.
     */
    String Session_ID = "SESSION_ID";
    String User_ID = "USER_ID";
    /**
     * Request code that the hosting activity receives in onActivityResult when DialogActivity
     * returns.
     */
    private int RC_PROFILE = 100;
    public static final String PREFERENCES =
            "com.pelmenex.storysaverPREFERENCE";
    FirebaseAnalytics firebaseAnalytics;
    /**
     * Static popup views, assigned in the pre-Lollipop picture-click branch and read later by
     * UserInfoService.onPostExecute.
     */
    public static ImageView download;
    public static LinearLayout linearLayout;
    public static ImageView profile;
    public static ProgressBar progressBar;
    public static long item;
    public static String url,username;

    /**
     * Keeps the caller's list object itself, so add, clear and filter change the caller's list as
     * well.
     */
    public Item(Context context, ArrayList<ItemDetails> datamodels) {
        this.context = context;
        this.datamodels = datamodels;
        // Ids are row positions, as getItemId returns them.
        setHasStableIds(true);
        sharedPreference = new SharedPreference();
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false);
        return new ViewHolder(view);
    }

    @Override

    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // Reads the entry at this position; getFull_name and getUsername fill the two text views.
        details = datamodels.get(position);
        holder.profile_name.setText(details.getFull_name());
        holder.user_name.setText(details.getUsername());

        // centerCrop then a 100 px corner radius, loaded at HIGH priority so avatars come ahead of
        // other Glide work.
        final RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .transform(new RoundedCorners(100))
                .priority(Priority.HIGH);

        // Both callbacks only hide the row spinner; returning false lets Glide still place the
        // image, or its error handling, into the view.
        Glide.with(context).load(details.getProfile_url()).apply(requestOptions).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                holder.progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                holder.progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(holder.imageView);


        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle=new Bundle();
                // The clicked view's id is the only parameter logged with the event.
                bundle.putInt("RelativeID",view.getId());
                firebaseAnalytics.logEvent("SingleUserClick",bundle);
                // Occasionally show an interstitial ad before opening the story
                int random = RandomNumber.getRandom();
                // Only a result of 2 from RandomNumber.getRandom enters the ad path; any other
                // value goes straight to opening the story.
                if (random == 2) {

                    interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);

                    // Non-cancelable, so the user cannot dismiss it; it closes from either load
                    // callback.
                    progressDialog = new ProgressDialog(context, R.style.AlertBox);
                    progressDialog.setMessage("Loading Ad");
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    // The load is asynchronous and its callbacks may come off the UI thread, so
                    // showing the ad and dismissing the dialog are posted with runOnUiThread.
                    AppLovinSdk.getInstance(context).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                        @Override
                        public void adReceived(final AppLovinAd ad) {
                            currentAd = ad;
                            AppLovinSdkUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    interstitialAd.showAndRender(currentAd);
                                    progressDialog.dismiss();

                                }
                            });
                        }

                        @Override
                        public void failedToReceiveAd(final int i) {
                            AppLovinSdkUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    });

                    interstitialAd.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
                        @Override
                        public void videoPlaybackBegan(AppLovinAd appLovinAd) {

                        }

                        @Override
                        public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {

                        }
                    });
                }
                // Reached whether or not the ad branch ran; the ad request is asynchronous, so the
                // story opens without waiting for it.
                Intent intent = new Intent(context, Story.class);

                // position was captured at bind time and the list may have shrunk since through
                // clear or filter, so it is checked before indexing.
                if (position < datamodels.size()) {
                    intent.putExtra("username", datamodels.get(position).getUsername());
                    intent.putExtra("id", datamodels.get(position).getId());
                    intent.putExtra("fullname", datamodels.get(position).getFull_name());
                    intent.putExtra("image", datamodels.get(position).getProfile_url());

                    // Shared-element transition on the avatar under the name "image"; the cast
                    // requires the adapter's context to be an Activity.
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation((Activity) context,
                                    holder.imageView, "image");
                    context.startActivity(intent, options.toBundle());

                } else {
                    Toast.makeText(context, "something want wrong", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Scene-transition ActivityOptions exist from Lollipop, so older devices take the
                // popup branch below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent(context, DialogActivity.class);
                    intent.putExtra("id", datamodels.get(position).getId());
                    intent.putExtra("username", datamodels.get(position).getUsername());
                    ActivityOptions activityOptions =
                            ActivityOptions.makeSceneTransitionAnimation((Activity) context, holder.imageView,
                                    context.getString(R.string.transition_dialog));
                    ((Activity) context).startActivityForResult(intent, RC_PROFILE, activityOptions.toBundle());

                } else {

                    // Opened here because this branch reads the stored session and user ids;
                    // missing keys become empty strings.
                    sharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    LayoutInflater layoutInflater = LayoutInflater.from(context);
                    // Null root because the dialog supplies the parent once the view is set.
                    View view_profile = layoutInflater.inflate(R.layout.profile_popup, null);
                    view_profile.setBackgroundResource(R.color.colorPrimary);

                    profile = view_profile.findViewById(R.id.profile_popup_image);
                    progressBar = view_profile.findViewById(R.id.progress);
                    download = view_profile.findViewById(R.id.download);
                    linearLayout=view_profile.findViewById(R.id.linear_downlod);

                    // Argument order is session id, user id, target id, username, matching
                    // strings[0] to strings[3] in doInBackground.
                    new UserInfoService(context).execute(sharedPreferences.getString(Session_ID, ""),
                            sharedPreferences.getString(User_ID, ""),
                            datamodels.get(position).getId(),datamodels.get(position).getUsername());

                    // The popup appears at once with its spinner; the picture and download row
                    // fill in when onPostExecute runs.
                    builder.setView(view_profile);
                    builder.show();

                }
            }
        });

        // Favorite is a string flag; only the exact value "true" shows the checked icon, and
        // getFavorite must be non-null here.
        if (details.getFavorite().equals("true")) {
            holder.favorite_img.setImageResource(R.drawable.ic_bookmark_checked);
        } else {
            holder.favorite_img.setImageResource(R.drawable.ic_bookmark_unchecked);
        }

        holder.favorite_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty string leaves everything unchanged, "false" adds the entry, and any
                // other value, including "true", removes it.
                String favorites = datamodels.get(position).getFavorite();
                if (!favorites.equals("")) {
                    if (favorites.equals("false")) {

                        // The model is marked "true" before it is handed to addFavorite, while
                        // removal happens before it is set back to "false".
                        datamodels.get(position).setFavorite("true");
                        sharedPreference.addFavorite(context, datamodels.get(position));
                        Toast.makeText(context, context.getResources().getString(R.string.add_favr), Toast.LENGTH_SHORT).show();
                        holder.favorite_img.setImageResource(R.drawable.ic_bookmark_checked);

                    } else {

                        sharedPreference.removeFavorite(context, datamodels.get(position));
                        datamodels.get(position).setFavorite("false");

                        holder.favorite_img.setImageResource(R.drawable.ic_bookmark_unchecked);
                        Toast.makeText(context, context.getResources().getString(R.string.remove_favr), Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return datamodels.size();
    }

    public void add(ItemDetails models) {
        datamodels.add(models);
        // Rebinds every row, because no specific range is reported.
        notifyDataSetChanged();
    }

    public void clear() {
        datamodels.clear();
        notifyDataSetChanged();

    }

    /**
     * Lowercases the query with the default locale. An empty query restores everything; otherwise
     * an entry is kept when its full name or username contains the query, so "ann" keeps "Joanna".
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        // datamodels is emptied first, so arraylist must be a different list object or the source
        // would be wiped too.
        datamodels.clear();
        if (charText.length() == 0) {
            datamodels.addAll(arraylist);
        } else {
            for (ItemDetails details : arraylist) {

                if (details.getFull_name().toLowerCase().contains(charText) ||
                        details.getUsername().toLowerCase().contains(charText)) {

                    datamodels.add(details);
                }
            }
        }
        // Full refresh, since any number of rows can appear or disappear.
        notifyDataSetChanged();
    }

    /**
     * Holds the row views that onBindViewHolder fills and attaches listeners to.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView imageView;
        TextView user_name, profile_name;
        RelativeLayout relativeLayout;
        ProgressBar progressBar;
        ImageView favorite_img;

        public ViewHolder(View item) {
            super(item);

            user_name = item.findViewById(R.id.text_username);
            profile_name = item.findViewById(R.id.text_fullname);
            imageView = item.findViewById(R.id.image_user);
            relativeLayout = item.findViewById(R.id.relative);
            progressBar = item.findViewById(R.id.progress_bar);
            favorite_img = item.findViewById(R.id.add_favorite);

        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Fetches one user's info as a raw string off the UI thread and, on the UI thread, fills the
     * static popup views from it.
     */
    public class UserInfoService extends AsyncTask<String, Void, String> {

        Context context;

        public UserInfoService(Context context) {
            this.context=context;
        }

        @Override
        protected String doInBackground(String... strings) {
            String sessionId = strings[0];
            String dsUserId = strings[1];
            String id = strings[2];
            // Stored in the static field so the download click in onPostExecute can name the saved
            // file.
            username=strings[3];
            // Endpoint is the API base from Utils followed by users/{id}/info/.
            String apiUrl = Utils.API_URL + "users/" + id + "/info/";

            try {

                URL link = new URL(apiUrl);
                HttpURLConnection httpURLConnection = (HttpURLConnection) link.openConnection();

                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setRequestProperty("Cache-Control", "no-cache");
                httpURLConnection.setRequestProperty("Content-Language", "en");
                httpURLConnection.setRequestProperty("vary", "Cookie, Accept-Language");
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("Accept-Encoding", "application/gzip");
                // Cookie header built from the stored preference values, for example
                // ds_user_id=42;sessionid=abc.
                httpURLConnection.setRequestProperty("Cookie", "ds_user_id=" + dsUserId + ";sessionid=" + sessionId);
                // Fixed mobile-client User-Agent sent with every request.
                httpURLConnection.setRequestProperty("User-Agent", "Instagram 10.33.0 Android (18/4.0.4; 538dpi; 1440x2560; Oppo; N1T; N1T; en_US)");
                httpURLConnection.connect();

                InputStream inputStream;
                // Non-200 responses are read from the error stream, so the body is returned either
                // way and onPostExecute parses it; a status without a body fails like an IOException.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputStream = httpURLConnection.getInputStream();
                } else {
                    inputStream = httpURLConnection.getErrorStream();
                    if (inputStream == null) throw new IOException("HTTP " + httpURLConnection.getResponseCode() + " without a body");
                }

                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                String responseString = "";
                // readLine strips line breaks, so the lines are joined without separators; JSON
                // parsing is unaffected.
                while ((line = reader.readLine()) != null) {
                    responseString += line;

                }
                reader.close();
                inputStream.close();
                // Reader and stream are closed before the connection is released, on the success
                // path only.
                httpURLConnection.disconnect();

                return responseString;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                if ("Connection refused".equals(e.getMessage())) {
                    // This marker string is not JSON, so onPostExecute's parse throws and is
                    // caught, and the popup shows the error.
                    return "Connection refused";
                }
                e.printStackTrace();
            }


            // Other failures return null, which onPostExecute reports as an error.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // Null means the fetch failed, so parsing is skipped and the error block below runs.
            if (s != null) {
                try {
                    JSONObject object = new JSONObject(s);
                    // Expects user.hd_profile_pic_url_info.url; a missing key throws JSONException
                    // and the popup stops its spinner and shows the error.
                    JSONObject user = object.getJSONObject("user");
                    JSONObject hdPicture = user.getJSONObject("hd_profile_pic_url_info");
                     // Static so the download listener below can read it after this method
                     // returns.
                     url = hdPicture.getString("url");

                    RequestOptions options = new RequestOptions()
                            .transform(new RoundedCorners(6))
                            .priority(Priority.HIGH);
                    // Smaller 6 px corner radius than the list avatars, at HIGH priority.
                    Glide.with(context).load(url).apply(options).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The download row becomes visible only after the picture has loaded;
                            // a failure leaves it hidden.
                            progressBar.setVisibility(View.GONE);
                            linearLayout.setVisibility(View.VISIBLE);
                            return false;
                        }
                    }).into(profile);

                    // Saves the picture under the label "profile" and the username, and stores the
                    // id that TempDownloadData returns in Utils.profileDownloadID.
                    download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (url!=null){
                                Utils.profileDownloadID=new Methods(context).TempDownloadData(Uri.parse(url),context,"profile",username);
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Clearing s sends a parse failure into the same error block as a failed
                    // fetch.
                    s = null;
                }
            }
            // Hides the popup spinner and tells the user, covering both a null result and a parse
            // failure.
            if (s == null) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, "Could not load the profile picture", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
