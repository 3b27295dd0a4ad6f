/*
 * Lists the favorites saved through SharedPreference in a ListView with FavoriteItemAdapter, or
 * shows the empty-state layout when the list is null or empty. On creation it also sets the
 * toolbar title in a bundled font, asks for storage permission if it is missing, and in about one
 * launch out of four loads an interstitial ad behind a blocking progress dialog and shows it. A
 * banner ad view is loaded at the end, and its listeners only log events. Any toolbar menu item
 * acts as back.
 */
package com.pelmenex.storysaver.Activity;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinAdViewDisplayErrorCode;
import com.applovin.adview.AppLovinAdViewEventListener;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.pelmenex.storysaver.Adapter.FavoriteItemAdapter;
import com.pelmenex.storysaver.Classes.Permission;
import com.pelmenex.storysaver.Classes.SharedPreference;
import com.pelmenex.storysaver.DataModel.ItemDetails;
import com.pelmenex.storysaver.R;

import java.util.ArrayList;
import java.util.Random;

public class FavoriteItem extends AppCompatActivity {

    public static final String ARG_ITEM_ID = "favorite_list";
    SharedPreference sharedPreference;
    ArrayList<ItemDetails> favorites;
    ListView favoriteList;
    FavoriteItemAdapter adapter;
    Permission permission;
    ProgressDialog progressDialog;
    LinearLayout linearLayout;

    private AppLovinAd currentAd;
    /**
     * Created only on the random branch in onCreate and null otherwise.
     */
    private AppLovinInterstitialAdDialog interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_item);

        android.support.v7.widget.Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title =toolbar.findViewById(R.id.toolbar_title);
        // Read from the app assets on each creation; createFromAsset throws if the font file is
        // missing.
        Typeface typeface = Typeface.createFromAsset(getApplication().getAssets(), "fonts/billabong.ttf");
        setSupportActionBar(toolbar);
        // Non-null here because setSupportActionBar has just installed the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar_title.setTypeface(typeface);

        linearLayout = findViewById(R.id.no_items_layout);
        permission = new Permission(FavoriteItem.this);
        if(!permission.checkPermission()){
            permission.requestPermission();
        }

        sharedPreference = new SharedPreference();
        favorites = sharedPreference.getFavorites(FavoriteItem.this);
        favoriteList = findViewById(R.id.list_product);
        // Null and empty favorites are handled alike: both show linearLayout, and no adapter is
        // set.
        if (favorites != null) {
            if(favorites.size() != 0) {
                linearLayout.setVisibility(View.GONE);
                adapter = new FavoriteItemAdapter(FavoriteItem.this, favorites);
                favoriteList.setAdapter(adapter);
            }else{
                linearLayout.setVisibility(View.VISIBLE);
            }
        }else{
            linearLayout.setVisibility(View.VISIBLE);
        }
        Random random = new Random();
        final int max = 4;
        // nextInt(4) returns 0 to 3, so randomNumberAd is 1 to 4 and equals 3 on about one launch
        // in four.
        int randomNumberAd = random.nextInt(max) + 1;

        if (randomNumberAd == 3) {
            interstitialAd = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this), this);
            // A non-cancelable dialog covers the screen while the interstitial loads and is
            // dismissed once the ad arrives or fails to load.
            progressDialog = new ProgressDialog(FavoriteItem.this, R.style.AlertBox);
            progressDialog.setMessage("Please wait");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Both callbacks post their work with runOnUiThread, so showing the ad and dismissing
            // the dialog happen on the main thread whatever thread delivers the result.
            AppLovinSdk.getInstance(getApplicationContext()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd ad) {
                    currentAd = ad;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The ad is shown first and the wait dialog closed afterwards.
                            interstitialAd.showAndRender(currentAd);
                            progressDialog.dismiss();
                        }
                    });
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // On a failed load the dialog is closed and no ad is shown.
                            progressDialog.dismiss();
                        }
                    });
                }
            });

            // Only logs playback start and end; it does not change the flow.
            interstitialAd.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
                @Override
                public void videoPlaybackBegan(AppLovinAd ad) {
                    log("Video Started");
                }

                @Override
                public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
                    log("Video Ended");
                }
            });
        }

        // All banner listeners below only log, so a failed load or display changes nothing else on
        // the screen.
        final AppLovinAdView adView = findViewById(R.id.ad_view);
        adView.setAdLoadListener(new AppLovinAdLoadListener()
        {
            @Override
            public void adReceived(AppLovinAd appLovinAd)
            {
                log("Banner loaded");
            }

            @Override
            public void failedToReceiveAd(int i)
            {
                log("Banner failed to load with error code " + i);
            }
        });
        adView.setAdDisplayListener(new AppLovinAdDisplayListener()
        {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd)
            {
                log("Banner Displayed");
            }

            @Override
            public void adHidden(AppLovinAd appLovinAd)
            {
                log("Banner Hidden");
            }
        });
        adView.setAdClickListener(new AppLovinAdClickListener()
        {
            @Override
            public void adClicked(AppLovinAd appLovinAd)
            {
                log("Banner Clicked");
            }
        });
        adView.setAdViewEventListener(new AppLovinAdViewEventListener()
        {
            @Override
            public void adOpenedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView)
            {
                log("Banner opened fullscreen");
            }

            @Override
            public void adClosedFullscreen(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView)
            {
                log("Banner closed fullscreen");
            }

            @Override
            public void adLeftApplication(AppLovinAd appLovinAd, AppLovinAdView appLovinAdView)
            {
                log("Banner left application");
            }

            @Override
            public void adFailedToDisplay(AppLovinAd appLovinAd, final AppLovinAdView appLovinAdView, final AppLovinAdViewDisplayErrorCode appLovinAdViewDisplayErrorCode)
            {
                log("Banner failed to display with error code " + appLovinAdViewDisplayErrorCode);
            }
        });

        // Load the first ad
        adView.loadNextAd();
    }

    private void log(String inputMessage)
    {
        // Prefixes each message with "<>" and writes it to standard output rather than through
        // android.util.Log.
        System.out.println("<>"+inputMessage);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, not just home or up, triggers back, and the superclass result is then
        // returned.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
