/*
 * Loads the sign-in page in a JavaScript-enabled WebView and reads the cookies for each page as it
 * finishes loading. When both the sessionid and ds_user_id cookies are present, it stores them
 * under the keys Home and Story read, and replaces itself with Home. Until both appear, a finished
 * page changes nothing and the user stays in the WebView.
 */
package com.pelmenex.storysaver.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmenex.storysaver.WebUtility.WebService;

/**
 * Shows the sign-in page; once its cookies hold a session, stores it and opens Home.
 */
public class Login extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                String sessionId = null, userId = null;
                // getCookie returns null when the url has no cookies, hence the check.
                String cookies = CookieManager.getInstance().getCookie(url);
                if (cookies != null) {
                    for (String cookie : cookies.split(";")) {
                        // The limit of 2 keeps any '=' inside the value: "a=b=c" gives the name
                        // "a" and the value "b=c".
                        String[] pair = cookie.trim().split("=", 2);
                        // If a name appears twice, the later cookie wins.
                        if (pair.length == 2 && pair[0].equals("sessionid")) sessionId = pair[1];
                        if (pair.length == 2 && pair[0].equals("ds_user_id")) userId = pair[1];
                    }
                }
                if (sessionId != null && userId != null) {
                    getSharedPreferences(WebService.PREFERENCES, MODE_PRIVATE).edit()
                            .putString("SESSION_ID", sessionId)
                            .putString("USER_ID", userId)
                            .apply();
                    startActivity(new Intent(Login.this, Home.class));
                    // Finishing keeps this page off the back stack, so pressing back in Home does
                    // not return to sign-in.
                    finish();
                }
            }
        });
        webView.loadUrl("https://www.instagram.com/accounts/login/");
    }
}
