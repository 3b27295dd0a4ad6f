/*
 * Reads the app's download folder once, in onCreate, and hands the remaining files to SavedItem in
 * a three-column grid. Files that arrive while the screen is open appear only when the activity is
 * created again. Any menu item, the up arrow included, just goes back.
 */
package com.pelmenex.storysaver.Activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.pelmenex.storysaver.Adapter.SavedItem;
import com.pelmenex.storysaver.Classes.Methods;
import com.pelmenex.storysaver.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The kept downloads ("story" and "profile", not "_temp") of the app's folder, as a grid.
 */
public class Saved extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setTypeface(Typeface.createFromAsset(getApplication().getAssets(), "fonts/billabong.ttf"));

        ArrayList<File> files = new ArrayList<>();
        // listFiles returns null when the folder does not exist yet or cannot be read; the grid is
        // then empty.
        File[] list = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), Methods.FOLDER).listFiles();
        if (list != null) {
            for (File file : list) {
                // This is a substring test, so a file is hidden if the marker appears anywhere in
                // its name, not only as a prefix.
                if (!file.getName().contains("__temp_")) {
                    files.add(file);
                }
            }
        }
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new SavedItem(files, this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item id is checked, so every menu item acts as back.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
