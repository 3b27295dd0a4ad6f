/*
 * Shows a profile card as a dialog that morphs in from a shared element. On creation it asks for
 * storage permission, reads the id and username from the intent, and starts UserInfoService with
 * the saved session and user ids. The background task fetches the user's info JSON. Its
 * main-thread callback loads the high-resolution picture into the profile view with Glide and only
 * then wires the download button, which after a 1.5 second progress dialog hands the picture URL
 * to Methods.TempDownloadData. Views and request values sit in static fields that the task and the
 * listeners read, and clicking the main frame or pressing back finishes after the return
 * transition.
 */
package com.pelmenex.storysaver.Activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.transition.ArcMotion;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pelmenex.storysaver.Classes.Methods;
import com.pelmenex.storysaver.Classes.MorphDialogToFab;
import com.pelmenex.storysaver.Classes.MorphFabToDialog;
import com.pelmenex.storysaver.Classes.MorphTransition;
import com.pelmenex.storysaver.Classes.Permission;
import com.pelmenex.storysaver.Classes.Utils;
import com.pelmenex.storysaver.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogActivity extends AppCompatActivity {

    /**
     * Request code checked in onRequestPermissionsResult; the re-request from the rationale dialog
     * reuses it, so that answer comes back through the same branch.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    FrameLayout frameLayout;
    private ViewGroup container;
    /**
     * Static so the inner task and its listeners can reach the views; each onCreate reassigns
     * them, so they refer to the most recently created instance.
     */
    public static ImageView profile, download, about;
    /**
     * Set by onPostExecute from the reply and read later by the download click, so the click uses
     * the address from the latest parsed reply.
     */
    public static String url;
    public static String userName, id;
    public static ProgressBar progressBar;
    Methods methods;
    Permission permission;
    public static final String PREFERENCES = "com.pelmenex.storysaverPREFERENCE";
    SharedPreferences sharedPreferences;
    /**
     * Preference keys for the saved session id and user id; a missing key reads as an empty string
     * in onCreate.
     */
    String Session_ID = "SESSION_ID";
    String User_ID = "USER_ID";
    ProgressDialog progressDialog;
    public static long item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        permission = new Permission(DialogActivity.this);
        // The request does not block, so the rest of onCreate, including the network call, runs
        // before any answer arrives.
        if(!permission.checkPermission()){
            permission.requestPermission();
        }
        methods = new Methods(this);
        container = findViewById(R.id.container);
        frameLayout = findViewById(R.id.main_frame);
        id = getIntent().getStringExtra("id");
        userName = getIntent().getStringExtra("username");
        profile = findViewById(R.id.profile);
        download = findViewById(R.id.download);
        about = findViewById(R.id.about);
        progressBar = findViewById(R.id.progress);

        sharedPreferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

        // Argument order matters: doInBackground reads index 0 as the session value, 1 as the user
        // id and 2 as the id placed in the URL, while index 3, the username, is not read there.
        new UserInfoService(getApplicationContext()).execute(sharedPreferences.getString(Session_ID, ""),sharedPreferences.getString(User_ID, ""),id, userName);

        // Installed in onCreate so the window has these transitions when the shared-element enter
        // animation starts.
        setupSharedElementTransitions();

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) { onBackPressed(); }
        };

        frameLayout.setOnClickListener(onClickListener);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                methods.newInstagramProfileIntent(userName);
            }
        });
    }

    /**
     * Uses the same arc path and easing as setupSharedElementTransitions, but with
     * MorphFabToDialog and MorphDialogToFab in place of the color-and-corner MorphTransition;
     * whichever setup runs last owns the window's transitions.
     */
    public void setupFabMorphTransitions(){
        ArcMotion arcMotion = new ArcMotion();
        // With both minimum angles at 50 degrees, ArcMotion bends the path into a visible curve
        // even when start and end are nearly aligned.
        arcMotion.setMinimumHorizontalAngle(50f);
        arcMotion.setMinimumVerticalAngle(50f);
        Interpolator easeInOut = AnimationUtils.loadInterpolator(this,android.R.interpolator.fast_out_slow_in);

        MorphFabToDialog sharedEnter = new MorphFabToDialog();
        sharedEnter.setPathMotion(arcMotion);
        sharedEnter.setInterpolator(easeInOut);
        MorphDialogToFab sharedReturn = new MorphDialogToFab();
        sharedReturn.setPathMotion(arcMotion);
        sharedReturn.setInterpolator(easeInOut);

        if (container!=null){
            sharedEnter.addTarget(container);
            sharedReturn.addTarget(container);
        }

        getWindow().setSharedElementEnterTransition(sharedEnter);
        getWindow().setSharedElementReturnTransition(sharedReturn);
    }

    public void setupSharedElementTransitions(){
        ArcMotion arcMotion = new ArcMotion();
        arcMotion.setMinimumHorizontalAngle(50f);
        arcMotion.setMinimumVerticalAngle(50f);
        Interpolator easeInOut = AnimationUtils.loadInterpolator(this,android.R.interpolator.fast_out_slow_in);


        int colorAccent = ContextCompat.getColor(this, R.color.colorAccent);
        int colorBackgroundDialog = ContextCompat.getColor(this, R.color.dialog_background_color);
        int dialogCorners = getResources().getDimensionPixelSize(R.dimen.dialog_corners);
        // Corner radius in pixels that the card starts from on enter and returns to on exit; the
        // dialog end uses the dialog_corners dimension instead.
        int initialCornerRadius = 100;

        // Enter goes from accent color and radius 100 to the dialog background and dialogCorners;
        // return swaps both pairs so the card shrinks back to its starting look.
        MorphTransition sharedEnter = new MorphTransition(colorAccent, colorBackgroundDialog, initialCornerRadius, dialogCorners, true);
        sharedEnter.setPathMotion(arcMotion);
        sharedEnter.setInterpolator(easeInOut);
        MorphTransition sharedReturn = new MorphTransition(colorBackgroundDialog, colorAccent, dialogCorners, initialCornerRadius, false);
        sharedReturn.setPathMotion(arcMotion);
        sharedReturn.setInterpolator(easeInOut);

        // With a target the morph runs only on the container; if the layout has no container the
        // transitions keep no targets and apply to every shared element.
        if (container!=null){
            sharedEnter.addTarget(container);
            sharedReturn.addTarget(container);
        }

        getWindow().setSharedElementEnterTransition(sharedEnter);
        getWindow().setSharedElementReturnTransition(sharedReturn);
    }

    @Override
    public void onBackPressed() {
        // Routed through dismiss so back plays the return morph rather than a plain finish.
        dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0) {
                    // Write storage is read at index 0 and read storage at index 1, the order used
                    // in the re-request below.
                    boolean writeStorage = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean readStorage = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (writeStorage && readStorage) {
                        Toast.makeText(this, "Permission Granted, Now you can access Write data and Read data.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "Permission Denied, You cannot access Write data and Read data.", Toast.LENGTH_SHORT).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The rationale appears only while the system still allows asking: OK
                            // asks again with the same code, re-entering this method, and Cancel
                            // finishes the activity. Once the user has refused for good, only the
                            // denial toast is shown.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showMessageOKCancel("You need to allow access to both the permissions",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                                            PERMISSION_REQUEST_CODE);
                                                }
                                            }
                                        }
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        }
                                );
                                return;
                            }
                        }
                    }
                }
                break;
        }
    }

    public void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(DialogActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", cancelListener)
                .create()
                .show();
    }

    public void dismiss() {
        // The result is set before finishAfterTransition, so the caller receives RESULT_CANCELED
        // once the return morph completes.
        setResult(RESULT_CANCELED);
        finishAfterTransition();
    }

    /**
     * Fetches the profile info off the main thread and applies it on the main thread; as an inner
     * class it uses the activity's methods and progressDialog fields along with the static views.
     */
    public class UserInfoService extends AsyncTask<String, Void, String> {

        Context context;
        public UserInfoService(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Example: an id of 12345 gives Utils.API_URL followed by users/12345/info/.
            String api_url = Utils.API_URL + "users/" + strings[2] + "/info/";
            String session_value = strings[0];
            String uid = strings[1];
            String data="";

            try {
                URL url = new URL(api_url);
                HttpURLConnection hurl = (HttpURLConnection) url.openConnection();
                hurl.setRequestMethod("GET");
                hurl.setRequestProperty("Cache-Control", "no-cache");
                hurl.setRequestProperty("Content-Language", "en");
                hurl.setRequestProperty("vary", "Cookie, Accept-Language");
                hurl.setRequestProperty("Content-Type", "application/json");
                hurl.setRequestProperty("Accept-Encoding", "application/gzip");
                // The saved ids travel as the ds_user_id and sessionid cookies; with nothing saved
                // both values are empty.
                String cookie = "ds_user_id=" + uid + ";sessionid=" + session_value;
                hurl.setRequestProperty("Cookie", cookie);
                hurl.setRequestProperty("User-Agent", "Instagram 10.33.0 Android (18/4.0.4; 538dpi; 1440x2560; Oppo; N1T; N1T; en_US)");
                hurl.connect();
                InputStream is;

                // On a non-200 status the error body is read and returned just like a success
                // body, so onPostExecute must handle JSON without the expected keys. A status
                // without a body is a failure like any other IOException.
                if (hurl.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = hurl.getInputStream();
                } else {
                    is = hurl.getErrorStream();
                    if (is == null) throw new IOException("HTTP " + hurl.getResponseCode() + " without a body");
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;

                // Lines are joined without their line breaks, which JSON parsing does not need.
                while ((line = reader.readLine()) != null)
                {
                    data += line;
                }
                reader.close();
                is.close();
                hurl.disconnect();
                return data;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // A refused connection returns the literal text "Connection refused". That text is
                // not JSON, so parsing in onPostExecute throws JSONException and the error is shown.
                // Every other failure returns null.
                if ("Connection refused".equals(e.getMessage())) {
                    return "Connection refused";
                }
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String data) {

            // A null result, or a reply without the picture, leaves the picture empty and the
            // download button without this listener; the spinner then stops and a toast tells why.
            if(data != null) {

                try {
                    // The expected shape is user, then hd_profile_pic_url_info, then url; a
                    // missing step or a non-JSON body throws, and the catch sends it to the toast
                    // path.
                    JSONObject jobj = new JSONObject(data);
                    JSONObject jUser = jobj.getJSONObject("user");
                    JSONObject hdPicture = jUser.getJSONObject("hd_profile_pic_url_info");

                    url = hdPicture.getString("url");
                    RequestOptions requestOptions = new RequestOptions()
                            .transform(new RoundedCorners(6))
                            .priority(Priority.HIGH);
                    // Bound to the context passed to the constructor, here the application
                    // context, so the load follows the application's lifecycle rather than this
                    // activity's.
                    Glide.with(context)
                            .load(url)
                            .apply(requestOptions)
                            .listener(new RequestListener<Drawable>() {
                                // Both callbacks only hide the spinner and return false, so Glide
                                // still sets the image or handles the failure itself.
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    progressBar.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    progressBar.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .into(profile);

                    // Registered only after a parsed reply, so until then this class gives the
                    // download button no listener.
                    download.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            progressDialog = new ProgressDialog(DialogActivity.this, R.style.AlertBox);
                            progressDialog.setMessage("Downloading...");
                            progressDialog.setCancelable(false);
                            progressDialog.setIndeterminate(true);
                            progressDialog.show();

                            // After 1500 ms the dialog closes and, if a URL is present, the
                            // download starts; its returned id is stored in
                            // Utils.profileDownloadID.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    if(url != null) {
                                        Utils.profileDownloadID = methods.TempDownloadData(Uri.parse(url), getApplicationContext(), "profile", userName);
                                    }
                                }
                            }, 1500);
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Clearing data sends a parse failure down the same spinner-and-toast branch
                    // as a null result.
                    data = null;
                }
            }
            if (data == null) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, "Could not load the profile picture", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
