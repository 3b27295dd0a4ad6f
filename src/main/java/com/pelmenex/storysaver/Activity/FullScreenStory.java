/*
 * Shows story media full screen, one item at a time, from a list of URLs passed in the launching
 * intent, starting at the intent's index. The field position is the shared cursor. The swipe
 * handler and the previous and next buttons move it, undo any move that leaves the list, then call
 * a loader that plays .mp4 URLs in a VideoView and loads all others into an ImageView with Glide.
 * Download, share and repost, from the toolbar menu or the buttons, pass the URL at position to
 * Methods.TempDownloadData behind a progress dialog kept in Utils.dialog. Menu and button actions
 * are logged to Firebase Analytics, and a banner ad is loaded whose listeners only print messages.
 */
package com.pelmenex.storysaver.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelmenex.storysaver.Classes.Methods;
import com.pelmenex.storysaver.Classes.OnSwipeTouchListener;
import com.pelmenex.storysaver.Classes.Permission;
import com.pelmenex.storysaver.Classes.Utils;
import com.pelmenex.storysaver.R;

import java.util.ArrayList;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * The activity is its own View.OnClickListener, so one onClick handles all five image buttons by
 * switching on the clicked view's id.
 */
public class FullScreenStory extends AppCompatActivity implements View.OnClickListener{

    /**
     * next, previous, download, share and repost are the action buttons registered in onCreate;
     * imageView shows every item whose URL does not end in .mp4.
     */
    ImageView imageView,next,previous,download,share,repost;
    View videoFrame;
    /**
     * Index into URLs of the item on screen. It starts from the intent extra (default 0), and the
     * navigation handlers step it back whenever a move would leave 0..URLs.size()-1.
     */
    int position;
    /**
     * Media URLs from the intent extra "urls"; the loaders check only whether an entry ends in
     * .mp4 to choose video or image display.
     */
    ArrayList<String> URLs;
    /**
     * Account name from the intent; it is shown as the toolbar title and passed as the last
     * argument of each TempDownloadData call.
     */
    String userName;
    ProgressDialog progressDialog;
    Permission permission;
    Methods methods;

    FirebaseAnalytics firebaseAnalytics;

    /**
     * Request code checked in onRequestPermissionsResult; the re-request from the rationale dialog
     * reuses it, so that answer returns to the same branch.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    RelativeLayout relativeLayout;

    boolean checkService;

    private AppLovinAd currentAd;
    private AppLovinInterstitialAdDialog interstitialAd;

    ProgressBar progressBar;

    /**
     * The lint suppression covers the touch listener set on relativeLayout below, which handles
     * swipes without calling performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All views must be bound before the swipe listener can fire and before
        // currentItem(position) runs at the end, since the loaders use progressBar, videoView,
        // imageView and placeholder.
        setContentView(R.layout.activity_full_screen_story);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        checkService=true;

        permission=new Permission(FullScreenStory.this);

        methods =new Methods(FullScreenStory.this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar installed by setSupportActionBar just above; the
        // built-in title is turned off so the custom TextView title shows instead.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        // Loads the custom typeface from the app assets for the toolbar title only.
        Typeface custom_font = Typeface.createFromAsset(getApplication().getAssets(),  "fonts/billabong.ttf");

        userName= getIntent().getStringExtra("username");
        toolbar_title.setTypeface(custom_font);
        // If the "username" extra is absent, userName is null and TextView shows an empty title.
        toolbar_title.setText(userName);
        setTitle(userName);

        // Neither the extras bundle nor the list is null-checked, so the launching intent must
        // supply a "urls" string list.
        URLs = getIntent().getExtras().getStringArrayList("urls");
        // position must be a valid index into URLs, because currentItem(position) reads it with no
        // bounds check at the end of onCreate.
        position = getIntent().getIntExtra("position",0);

        // Debug listing that prints each URL with its index. It tags .gif as video too, but the
        // loaders treat only .mp4 as video, so a .gif is loaded by Glide.
        for (int i=0; i<URLs.size();i++){
            if (URLs.get(i).endsWith(".mp4")||URLs.get(i).endsWith(".gif")){
                System.out.println("URLS---->VIDEO "+i +" "+URLs.get(i));
            }else {
                System.out.println("URLS---->IMAGE "+i +" "+URLs.get(i));
            }
        }

        next = findViewById(R.id.next);
        previous=findViewById(R.id.previous);
        download=findViewById(R.id.download);
        share=findViewById(R.id.share);
        repost=findViewById(R.id.repost);

        // videoFrame holds the VideoView; placeholder covers it from setVideoURI until the media
        // player reports it is prepared.
        videoFrame = findViewById(R.id.frameLayout1);
        placeholder = findViewById(R.id.placeholder);
        videoView = findViewById(R.id.video_view);
        imageView = findViewById(R.id.image_view);
        progressBar = findViewById(R.id.image_progress_bar);
        relativeLayout = findViewById(R.id.relative);

        previous.setOnClickListener(this);
        next.setOnClickListener(this);
        download.setOnClickListener(this);
        share.setOnClickListener(this);
        repost.setOnClickListener(this);


        // A right swipe goes back and a left swipe goes forward, the same as the previous and next
        // buttons; top and bottom swipes do nothing. Example with 3 URLs at position 2: a left
        // swipe makes position 3, which is >= 3, so the toast shows and position returns to 2.
        relativeLayout.setOnTouchListener(new OnSwipeTouchListener(FullScreenStory.this) {
            public void onSwipeTop() {
            }
            public void onSwipeRight() {
                position = position - 1;
                // With position 0, a right swipe makes it -1, shows the toast and restores 0, so
                // the screen stays on the first item.
                if (position < 0) {
                    Toast.makeText(FullScreenStory.this, "No more items", Toast.LENGTH_SHORT).show();
                    position = position + 1;
                } else {
                    previousItem(position);
                }
            }
            public void onSwipeLeft() {
                position = position + 1;
                System.out.println("+++<><>++" + URLs.size());
                if (position >= URLs.size()) {
                    Toast.makeText(FullScreenStory.this, "No more items", Toast.LENGTH_SHORT).show();
                    position = position - 1;
                } else {
                    nextItem(position);
                }
            }
            public void onSwipeBottom() {
            }

        });
        // Shows the starting item before the ad setup below.
        currentItem(position);

        /***********************************************************Ads***********************************************************/
        AppLovinAdView adView = findViewById(R.id.ad_view);

        // Ad load listener, notified of successful ad loads or failures.
        adView.setAdLoadListener( new AppLovinAdLoadListener()
        {
            // Each banner callback only prints a line through log; none of them changes activity
            // state or the story display.
            @Override
            public void adReceived(final AppLovinAd ad)
            {
                log( "Banner loaded" );
            }

            @Override
            public void failedToReceiveAd(final int errorCode)
            {
                log( "Banner failed to load with error code " + errorCode );
            }
        });

        // Ad display listener, notified of various ad events.
        adView.setAdDisplayListener( new AppLovinAdDisplayListener()
        {
            @Override
            public void adDisplayed(final AppLovinAd ad)
            {
                log( "Banner Displayed" );

            }

            @Override
            public void adHidden(final AppLovinAd ad)
            {
                log( "Banner Hidden" );

            }
        });

        // Ad click listener, notified when a user clicks on the ad.
        adView.setAdClickListener( new AppLovinAdClickListener()
        {
            @Override
            public void adClicked(final AppLovinAd ad)
            {
                log( "Banner Clicked" );

            }
        });

        // Ad view event listener, notified of various ad view events.
        adView.setAdViewEventListener( new AppLovinAdViewEventListener()
        {
            @Override
            public void adOpenedFullscreen(final AppLovinAd ad, final AppLovinAdView adView)
            {
                log( "Banner opened fullscreen" );
            }

            @Override
            public void adClosedFullscreen(final AppLovinAd ad, final AppLovinAdView adView)
            {
                log( "Banner closed fullscreen" );
            }

            @Override
            public void adLeftApplication(final AppLovinAd ad, final AppLovinAdView adView)
            {
                log( "Banner left application" );
            }

            @Override
            public void adFailedToDisplay(final AppLovinAd ad, final AppLovinAdView adView, final AppLovinAdViewDisplayErrorCode errorCode)
            {
                log( "Banner failed to display with error code " + errorCode );
            }
        });

        // Load the banner
        adView.loadNextAd();
        /***********************************************************Ads***********************************************************/
    }

    /**
     * These fields are declared here but assigned in onCreate. All three loaders stop and reuse
     * this single VideoView.
     */
    VideoView videoView;
    View placeholder;

    @Override
    public void onBackPressed() {
        // Hides the loading spinner, which a pending video prepare or Glide request would
        // otherwise leave showing, before the default back handling closes the activity.
        progressBar.setVisibility(View.GONE);
        super.onBackPressed();
    }

    /**
     * Firebase event name set by the branch taken in onOptionsItemSelected. Because it is a field,
     * it keeps its value from one selection to the next.
     */
    String menuItemName;

    //for menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Bundle sent with the analytics event, carrying the selected menu item's id.
        Bundle bundle = new Bundle();
        bundle.putInt("MenuItemID", item.getItemId());

        // Menu counterpart of the download, share and repost buttons. Download waits 1500 ms
        // behind a non-cancelable dialog and dismisses it before calling TempDownloadData with the
        // tag "story". Share and repost call it at once with "_temp" and do not dismiss the dialog
        // here.
        if (item.getItemId() == R.id.nav_downlaod) {
            menuItemName = "Menu_Download";
            // Utils.dialog is a static slot, so each action replaces the dialog reference stored
            // by the previous one.
            Utils.dialog = new ProgressDialog(this, R.style.AlertBox);
            Utils.dialog.setMessage("Downloading...");
            Utils.dialog.setCancelable(false);
            Utils.dialog.setIndeterminate(true);
            Utils.dialog.show();

            /*****************************waiting for 1.5 second to download file*****************************/
            Handler handler = new Handler();
            // position is read when the runnable fires 1500 ms later, not when the item is chosen,
            // so navigating during the wait changes which URL is downloaded.
            handler.postDelayed(new Runnable() {
                public void run() {
                    Utils.dialog.dismiss();

                    // Only a null entry is skipped; an out-of-range position would throw from get
                    // instead.
                    if (URLs.get(position)!=null) {
                        // The returned id is stored in Utils.storyDownloadID; share and repost
                        // keep theirs in storyShareID and storyRepostID.
                        Utils.storyDownloadID=methods.TempDownloadData(Uri.parse(URLs.get(position)),getApplicationContext(),"story",userName);
                    }
                }
            }, 1500);
        } else if (item.getItemId() == R.id.nav_share) {
            menuItemName = "Menu_Share";
            Utils.dialog = new ProgressDialog(this, R.style.AlertBox);

            Utils.dialog.setMessage("Please wait...");
            Utils.dialog.setCancelable(false);
            Utils.dialog.setIndeterminate(true);
            Utils.dialog.show();

            if (URLs.get(position)!=null) {
                Utils.storyShareID=methods.TempDownloadData(Uri.parse(URLs.get(position)),getApplicationContext(),"_temp",userName);
            }
        } else if (item.getItemId() == R.id.nav_repost) {
            menuItemName = "Menu_Repost";
            //Check App Installed or not
            isInstagramInstalled = Methods.appInstalledOrNot("com.instagram.android");
            if (isInstagramInstalled) {
                Utils.dialog = new ProgressDialog(this, R.style.AlertBox);

                Utils.dialog.setMessage("Please wait...");
                Utils.dialog.setCancelable(false);
                Utils.dialog.setIndeterminate(true);
                Utils.dialog.show();

                if (URLs.get(position)!=null) {
                    Utils.storyRepostID=methods.TempDownloadData(Uri.parse(URLs.get(position)),getApplicationContext(),"_temp",userName);
                }
            }else {
                //Instagram is not installed
                Toast.makeText(FullScreenStory.this, "You have to first install Instagram", Toast.LENGTH_LONG).show();
            }
        } else {
            // Any id not matched above, including the toolbar's home/up arrow, closes the
            // activity.
            finish();
        }
        //Firebase Logs Event
        firebaseAnalytics.logEvent(menuItemName,bundle);

        // The event is logged before this return, for every branch including the one that finishes
        // the activity.
        return super.onOptionsItemSelected(item);
    }


    //for ImageView Button Click
    @Override
    public void onClick(View view) {
        // The permission request does not block: the switch below runs on the same tap whether or
        // not access is granted.
        if(!permission.checkPermission()) {
            permission.requestPermission();
        }

        Bundle bundle = new Bundle();
        // The clicked view's id goes into the analytics bundle for this tap.
        bundle.putInt("ImageViewID",view.getId());

        switch (view.getId()){

            case R.id.previous:
                imageViewName="Previous";

                // Example: at position 0, previous makes it -1, shows "No more items" and restores
                // 0, so no loader runs.
                position = position - 1;
                if (position < 0) {
                    Toast.makeText(FullScreenStory.this, "No more items", Toast.LENGTH_SHORT).show();
                    position = position + 1;
                } else {
                    previousItem(position);
                }

                break;
            case R.id.next:
                imageViewName="Next";

                // Example with 4 URLs at position 3: next makes it 4, which is >= 4, so the toast
                // shows and position is set back to 3.
                position = position + 1;
                System.out.println("+++<><>++" + URLs.size());
                if (position >= URLs.size()) {
                    Toast.makeText(FullScreenStory.this, "No more items", Toast.LENGTH_SHORT).show();
                    position = position - 1;
                } else {
                    nextItem(position);
                }

                break;
            case R.id.download:
                imageViewName="Download_Button";

                //open progress dialog
                Utils.dialog = new ProgressDialog(FullScreenStory.this, R.style.AlertBox);
                Utils.dialog.setMessage("Downloading...");
                Utils.dialog.setCancelable(false);
                Utils.dialog.setIndeterminate(true);
                Utils.dialog.show();

                /*****************************waiting for 1.5 second to download file*****************************/
                Handler handler = new Handler();
                // As in the menu path, position is read when this runnable fires, after the 1500
                // ms wait.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        //Dismiss dialog
                        Utils.dialog.dismiss();

                        if (URLs.get(position)!=null) {
                            Utils.storyDownloadID=methods.TempDownloadData(Uri.parse(URLs.get(position)),getApplicationContext(),"story",userName);
                        }
                    }
                }, 1500);

                break;
            case R.id.share:
                imageViewName="Share_Button";

                // Unlike download, share starts TempDownloadData at once and leaves the dialog
                // showing when the case ends.
                Utils.dialog = new ProgressDialog(FullScreenStory.this, R.style.AlertBox);

                Utils.dialog.setMessage("Please wait...");
                Utils.dialog.setCancelable(false);
                Utils.dialog.setIndeterminate(true);
                Utils.dialog.show();

                if (URLs.get(position)!=null) {
                    Utils.storyShareID=methods.TempDownloadData(Uri.parse(URLs.get(position)),getApplicationContext(),"_temp",userName);
                }

                break;
            case R.id.repost:
                imageViewName="Repost_Button";

                //Check App Installed or not
                isInstagramInstalled = Methods.appInstalledOrNot("com.instagram.android");
                if (isInstagramInstalled) {
                    Utils.dialog = new ProgressDialog(FullScreenStory.this, R.style.AlertBox);
                    Utils.dialog.setMessage("Please wait...");
                    Utils.dialog.setCancelable(false);
                    Utils.dialog.setIndeterminate(true);
                    Utils.dialog.show();

                    if (URLs.get(position)!=null) {
                        Utils.storyRepostID=methods.TempDownloadData(Uri.parse(URLs.get(position)),getApplicationContext(),"_temp",userName);
                    }
                }else {
                    //Instagram is not installed
                    Toast.makeText(FullScreenStory.this, "You have to first install Instagram", Toast.LENGTH_LONG).show();
                }

                break;
        }
        //Firebase Logs Event
        firebaseAnalytics.logEvent(imageViewName,bundle);

    }

    //Check App Installed or not
    boolean isInstagramInstalled;


    /**
     * Event name for button taps, set in each case of onClick's switch and held between taps.
     */
    String imageViewName;

    //for Menu at top
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the download, share and repost actions that onOptionsItemSelected handles;
        // returning true makes the menu visible.
        getMenuInflater().inflate(R.menu.full_screen_menu, menu);
        return true;
    }

    //for permission
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only PERMISSION_REQUEST_CODE is handled. An empty grantResults, which the platform
        // delivers when the request is interrupted, falls through with no toast.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    boolean writeStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    // The two results are read by index in request order, first
                    // WRITE_EXTERNAL_STORAGE then READ_EXTERNAL_STORAGE, and both must be granted.
                    boolean readStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    // Both permissions must be granted; one denial is enough to take the denied
                    // path.
                    if (writeStorage && readStorage){
                        Toast.makeText(FullScreenStory.this, "Permission Granted, Now you can access Write data and Read data.", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(FullScreenStory.this, "Permission Denied, You cannot access Write data and Read data.", Toast.LENGTH_SHORT).show();

                        // shouldShowRequestPermissionRationale exists from API 23. It returns true
                        // after a plain denial and false once the user has chosen not to be asked
                        // again, and in that case only the denial toast appears.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE)) {
                                showMessageOKCancel("You need to allow access to both the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    // Asking again with the same code sends the answer
                                                    // back into this method, so the user can loop
                                                    // through the dialog until both are granted or
                                                    // Cancel is chosen.
                                                    requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE},
                                                            PERMISSION_REQUEST_CODE);
                                                }
                                            }
                                        }, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Cancel closes the activity rather than leaving it
                                                // without storage access.
                                                finish();
                                            }
                                        });
                            }
                        }
                    }
                }
                break;
        }
    }

    //for next item
    public void nextItem(int position){
        // The spinner shown here is hidden by the video prepared callback or by either Glide
        // listener method. The parameter shadows the field, but callers pass the field's current
        // value.
        progressBar.setVisibility(View.VISIBLE);

        // The choice is by suffix only. For example, "clip.mp4" plays as video, while a URL with
        // anything after ".mp4", such as a query string, goes to Glide.
        if (URLs.get(position).endsWith(".mp4")) {
            // stopPlayback releases the current player, so an old clip does not keep playing
            // behind the new item.
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            imageView.setVisibility(View.GONE);
            videoFrame.setVisibility(View.VISIBLE);
            placeholder.setVisibility(View.VISIBLE);

            Uri uri = Uri.parse(URLs.get(position));
            videoView.setVideoURI(uri);
            videoView.requestFocus();

            // The listener is replaced on each load. When the new clip is ready, it turns on
            // looping, removes the placeholder and spinner, and starts playback.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setLooping(true);
                    placeholder.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    videoView.start();
                }
            });
        } else {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            imageView.setVisibility(View.VISIBLE);
            videoFrame.setVisibility(View.GONE);
            placeholder.setVisibility(View.GONE);

            // Glide binds the request to this activity, so it ends with the activity's lifecycle;
            // the listener only clears the spinner.
            Glide.with(FullScreenStory.this).load(URLs.get(position)).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                    progressBar.setVisibility(View.GONE);
                    // Returning false lets Glide continue its default handling, so the error or
                    // loaded drawable still reaches imageView.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(imageView);
        }
    }

    //for previous item
    public void previousItem(int position){
        // The body is the same as nextItem and currentItem; the three loaders differ only in name,
        // so a display change must be made in all three.
        progressBar.setVisibility(View.VISIBLE);

        // Same suffix test as the other loaders: only a URL ending in .mp4 goes to the VideoView.
        if (URLs.get(position).endsWith(".mp4")) {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            imageView.setVisibility(View.GONE);
            videoFrame.setVisibility(View.VISIBLE);
            placeholder.setVisibility(View.VISIBLE);

            Uri uri = Uri.parse(URLs.get(position));
            videoView.setVideoURI(uri);
            videoView.requestFocus();

            // Resetting the prepared listener here replaces the one set by an earlier load, so
            // only the newest clip starts.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setLooping(true);
                    placeholder.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    videoView.start();
                }
            });
        } else {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            imageView.setVisibility(View.VISIBLE);
            videoFrame.setVisibility(View.GONE);
            placeholder.setVisibility(View.GONE);

            Glide.with(FullScreenStory.this).load(URLs.get(position)).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                    // Returning false keeps Glide's default delivery of the drawable into
                    // imageView.
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(imageView);
        }
    }

    //for current item
    public void currentItem(int position){
        // Called once from onCreate for the starting index; its steps match nextItem and
        // previousItem.
        progressBar.setVisibility(View.VISIBLE);

        if (URLs.get(position).endsWith(".mp4")) {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            imageView.setVisibility(View.GONE);
            videoFrame.setVisibility(View.VISIBLE);
            placeholder.setVisibility(View.VISIBLE);

            Uri uri = Uri.parse(URLs.get(position));
            videoView.setVideoURI(uri);
            videoView.requestFocus();

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.setLooping(true);
                    placeholder.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    videoView.start();
                }
            });
        } else {
            // Playback is stopped before the video frame is hidden, so sound from a previous clip
            // does not continue while an image is shown.
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
            imageView.setVisibility(View.VISIBLE);
            videoFrame.setVisibility(View.GONE);
            placeholder.setVisibility(View.GONE);

            Glide.with(FullScreenStory.this).load(URLs.get(position)).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                    // Returning false keeps Glide's default delivery of the drawable into
                    // imageView.
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(imageView);
        }
    }

    /**
     * Two-button alert whose OK and Cancel run the given listeners. The dialog keeps the default
     * cancelable setting, so dismissing it with back or an outside tap runs neither listener.
     */
    public void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener noListener) {
        new AlertDialog.Builder(FullScreenStory.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", noListener)
                .create()
                .show();
    }

    /**
     * Prints with a fixed prefix to standard output, which Android sends to logcat; only the
     * banner ad listeners call it.
     */
    private void log( final String message )
    {
        System.out.println( ">><>" + message );
    }
}
